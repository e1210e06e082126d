/*
 * Once track info arrives, it replaces dialog 3 with dialog 2. Before showing, it fills the
 * activity's track fields from the item and the data, clears pendingItem and loadTask, and resets
 * the info scroll offset to zero.
 */
package com.CYNEREN.OUMKALTHOUM;

final class LoadTrackInfoCallbackAlt implements TrackInfoListener3 {

    final Audio121121 activity;
    final AudioItem item;

    LoadTrackInfoCallbackAlt(Audio121121 audio, AudioItem item) {
        activity = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo data) {
        activity.removeDialog(3);

        activity.pendingItem = null;

        activity.trackTitle = item.getTitle();

        // Null data still leads to the dialog, with empty artist, album and year.
        if (data != null) {
            activity.trackArtist = data.getArtist();
            activity.trackAlbum = data.getAlbum();
            activity.trackYear = data.getYear();
        }
        else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackYear = "";
        }
        // trackShoutcast is always emptied here, even when data is present.
        activity.trackShoutcast = "";

        activity.trackDescription = item.getDescription();

        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;

        activity.loadTask = null;

        activity.showDialog(2);
    }

}

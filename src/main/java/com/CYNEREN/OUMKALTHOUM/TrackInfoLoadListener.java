/*
 * Receives loaded track info for one item, closes dialog 3, fills the activity's track-info fields
 * and opens dialog 2. Title and description always come from the item, while artist, album and
 * year come from the info, or are empty when it is null; shoutcast is always empty.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoLoadListener implements TrackInfoListener3 {
    final Audio121166 activity;
    final AudioItem item;

    TrackInfoLoadListener(Audio121166 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo meta) {
        activity.removeDialog(3);
        activity.gettingTrackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        if (meta != null) {
            activity.trackInfoArtist = meta.getArtist();
            activity.trackInfoAlbum = meta.getAlbum();
            activity.trackInfoYear = meta.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Reset to 0, the offset ScrollToPositionTask scrolls to.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}

/*
 * Turns the result of a track-info lookup for one item into the track-info dialog on an
 * Audio121111 screen. It closes dialog 3 and clears pendingItem and infoTask. It fills the title
 * and description from the item and artist, album and year from the result, then shows dialog 2
 * scrolled to the top.
 */
package com.CYNEREN.OUMKALTHOUM;

final class AssetCallback implements TrackInfoListener3 {
    final Audio121111 activity;
    final AudioItem item;

    AssetCallback(final Audio121111 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.pendingItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year set to empty strings.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.infoTask = null;
        this.activity.showDialog(2);
    }
}

/*
 * Shows the track-info dialog on an Audio121111 screen from the item alone: title and description
 * come from the item, while artist, album, year and trackInfoShoutcast are set to empty strings.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackStartRunnable implements Runnable {
    final Audio121111 activity;
    final AudioItem trackToPlay;

    TrackStartRunnable(final Audio121111 activity, final AudioItem trackToPlay) {
        this.activity = activity;
        this.trackToPlay = trackToPlay;
    }

    @Override
    public final void run() {
        // Closing dialog 3 and clearing pendingItem and infoTask first drops the screen's record
        // of any lookup before dialog 2 opens at the top.
        this.activity.removeDialog(3);
        this.activity.pendingItem = null;
        this.activity.infoTask = null;
        this.activity.trackInfoTitle = this.trackToPlay.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.trackToPlay.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}

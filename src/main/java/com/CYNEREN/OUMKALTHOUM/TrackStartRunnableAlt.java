/*
 * Shows the track-info dialog on an Audio121109 screen from the item alone, after closing dialog 3
 * and clearing metadataTask and gettingTrackInfoItem.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackStartRunnableAlt implements Runnable {
    final Audio121109 activity;
    final AudioItem trackToPlay;

    TrackStartRunnableAlt(final Audio121109 activity, final AudioItem trackToPlay) {
        this.activity = activity;
        this.trackToPlay = trackToPlay;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.metadataTask = null;
        this.activity.gettingTrackInfoItem = null;
        this.activity.trackInfoTitle = this.trackToPlay.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.trackToPlay.getDescription();
        // A scroll offset of 0 opens the dialog at the top; showingTrackInfo is set before
        // showDialog(2).
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}

package com.CYNEREN.OUMKALTHOUM;

/**
 * Shows track info with only the item's title and link; artist, album, year and shoutcast are
 * always blanked.
 */
final class TrackStartRunnable implements Runnable {
    final Audio121108 activity;
    final AudioItem trackToPlay;

    TrackStartRunnable(final Audio121108 audio121108, final AudioItem trackToPlay) {
        this.activity = audio121108;
        this.trackToPlay = trackToPlay;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio121108.hideRefreshProgress(this.activity);
        Audio121108.refreshPlaybackControls(this.activity);
        this.activity.trackInfoTitle = this.trackToPlay.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoLink = this.trackToPlay.getLink();
        Audio121108.updateTrackInfoViews(this.activity);
        // Set before showDialog(2). The cancel and click listeners reset it to false.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}

package com.CYNEREN.OUMKALTHOUM;

/**
 * Shows track info with only the item's title and link; artist, album, year and shoutcast are
 * always blanked.
 */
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
        Audio121109.hideRefreshProgress(this.activity);
        Audio121109.refreshPlaybackControls(this.activity);
        this.activity.trackInfoTitle = this.trackToPlay.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoLink = this.trackToPlay.getLink();
        Audio121109.updateTrackInfoViews(this.activity);
        // Set before showDialog(2). The cancel and click listeners reset it to false.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}

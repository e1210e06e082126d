package com.CYNEREN.OUMKALTHOUM;

/**
 * Fills the track info fields from the item alone: artist, album, year and shoutcast stay blank.
 * Dialog 3 is removed and dialog 2 is then shown.
 */
final class ShowTrackInfoTask implements Runnable {
    final Audio121181 player;
    final AudioItem item;

    ShowTrackInfoTask(Audio121181 audio, AudioItem item) {
        this.player = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audio121181.clearTrackInfo(this.player);
        Audio121181.resetTrackInfoTask(this.player);
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDuration = this.item.getDuration();
        // The views are updated before dialog 2 is shown.
        Audio121181.updateTrackInfoViews(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}

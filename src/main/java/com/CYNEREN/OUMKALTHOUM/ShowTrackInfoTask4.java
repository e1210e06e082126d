/*
 * Opens the track-info dialog for one item with only its title and description, leaving artist,
 * album and year blank. It first closes dialog 3 and clears the pending track item and metadata
 * task.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ShowTrackInfoTask4 implements Runnable {
    final AudioItem item;
    final Audio121161 player;

    ShowTrackInfoTask4(Audio121161 audio121161, AudioItem audioItem) {
        this.player = audio121161;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.pendingTrackItem = null;
        this.player.metadataTask = null;
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getDescription();
        // The offset is reset so the dialog opens scrolled to the top.
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}

/*
 * Opens the track-info dialog for one item with only its title and description, leaving artist,
 * album and year blank. It first closes dialog 3 and clears the pending item and info task.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ShowCacheTrackInfoTask implements Runnable {
    final AudioItem item;
    final Audio121162 player;

    ShowCacheTrackInfoTask(Audio121162 audio121162, AudioItem audioItem) {
        this.player = audio121162;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.pendingItem = null;
        this.player.infoTask = null;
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

/*
 * Runnable on Audio121181 that removes dialog 3, clears the pending item and task, fills the track
 * info with the item's title and description only, and shows dialog 2 scrolled to the top.
 */
package com.CYNEREN.OUMKALTHOUM;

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
        this.player.pendingTrackItem = null;
        this.player.trackInfoTask = null;
        this.player.trackInfoTitle = this.item.getTitle();
        // Blanked so that fields from an earlier item never carry over into this dialog.
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getDescription();
        this.player.trackInfoScrollY = 0;
        // Set before showDialog(2) so the flag holds while the dialog is built.
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}

/*
 * Runnable that swaps dialog 3 for dialog 2, filling the track info from the given metadata
 * through Audio121182.setTrackInfo and resetting its scroll.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlayTrackTask implements Runnable {
    final Audio121182 player;
    final AudioItem item;
    final StreamMetadata playResult;

    PlayTrackTask(Audio121182 audio, AudioItem item, StreamMetadata metadata) {
        this.player = audio;
        this.item = item;
        this.playResult = metadata;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audio121182.setTrackInfo(this.player, this.item, this.playResult);
        Audio121182.resetTrackInfoScroll(this.player);
        // Set before showDialog(2), so the flag already holds while the dialog is built.
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
        Audio121182.isNewErrorHtml(this.player, this.item.getUri());
    }
}

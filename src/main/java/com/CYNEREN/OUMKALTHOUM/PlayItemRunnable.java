/*
 * Swaps dialog 3 for dialog 2. It fills the track fields from the item and its fetched metadata
 * and resets the saved scroll offset. It sets showingTrackInfo before showDialog runs.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlayItemRunnable implements Runnable {
    final Audio121195 player;
    final AudioItem item;
    final StreamMetadata result;

    PlayItemRunnable(Audio121195 player, AudioItem item, StreamMetadata result) {
        this.player = player;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audio121195.fillTrackInfo(player, item, result);
        Audio121195.resetTrackInfoScrollY(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}

/*
 * Applies stream metadata to the player for one item, then replaces the loading dialog 3 with
 * dialog 2 opened at the top. Finally it calls hasNewHtml with the item's URI.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackReadyTask implements Runnable {
    final AudioItem item;
    final Audio121162 player;
    final StreamMetadata result;

    TrackReadyTask(Audio121162 audio121162, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.player = audio121162;
        this.item = audioItem;
        this.result = streamMetadata;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.applyStreamMetadata(this.item, this.result);
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
        // The call's return value is not used here.
        this.player.hasNewHtml(this.item.getUri());
    }
}

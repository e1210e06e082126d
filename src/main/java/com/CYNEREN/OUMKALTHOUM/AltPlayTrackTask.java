/*
 * Runnable that swaps dialog 3 for dialog 2 on Audio121183, first filling the track info through
 * applyTrackInfo and putting its scroll position back at the top.
 */
package com.CYNEREN.OUMKALTHOUM;

final class AltPlayTrackTask implements Runnable {
    final Audio121183 player;
    final AudioItem item;
    final StreamMetadata playResult;

    AltPlayTrackTask(Audio121183 audio, AudioItem item, StreamMetadata metadata) {
        this.player = audio;
        this.item = item;
        this.playResult = metadata;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.applyTrackInfo(this.item, this.playResult);
        this.player.trackInfoScrollY = 0;
        // Set before showDialog(2), so the flag already holds while that dialog is built.
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}

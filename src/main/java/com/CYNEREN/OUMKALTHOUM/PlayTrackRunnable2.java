/*
 * Closes dialog 3, stores the item and its metadata through setTrackInfo and resets
 * trackInfoScrollY to the top. It then marks the info as shown, opens dialog 2 and calls
 * differsFromLast with the item's URI.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlayTrackRunnable2 implements Runnable {
    final Audio121179 audio;
    final AudioItem item;
    final StreamMetadata trackInfo;

    PlayTrackRunnable2(Audio121179 audio, AudioItem item, StreamMetadata trackInfo) {
        this.audio = audio;
        this.item = item;
        this.trackInfo = trackInfo;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.setTrackInfo(this.item, this.trackInfo);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        // The boolean returned by differsFromLast is ignored here.
        this.audio.differsFromLast(this.item.getUri());
    }
}

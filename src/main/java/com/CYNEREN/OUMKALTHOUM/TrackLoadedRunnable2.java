package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadedRunnable2
implements Runnable {

    final AudioItem item;
    final StreamMetadata loaded;
    final Audio121181 player;

    TrackLoadedRunnable2(Audio121181 player, AudioItem item, StreamMetadata loaded) {
        this.player = player;
        this.item = item;
        this.loaded = loaded;
    }

    @Override
    public final void run() {
        // Replaces dialog 3 with dialog 2 showing the loaded info, then compares the item's URI
        // with lastHtml (the result is not used).
        player.removeDialog(3);
        player.applyTrackInfo(item, loaded);
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
        player.hasNewHtml(item.getUri());
    }
}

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
        // Replaces dialog 3 with dialog 2 showing the loaded info, then shows the item's status by
        // key.
        player.removeDialog(3);
        player.applyTrackInfo(item, loaded);
        player.updateTrackInfoView();
        player.showingTrackInfo = true;
        player.showDialog(2);
        player.showTrackStatus(item.getKey());
    }
}

/*
 * Shows dialog 2 once an item's stream metadata has arrived. It removes dialog 3, hands item and
 * metadata to applyStreamMetadata, zeroes scrollY and sets showingTrackInfo, then calls isCached
 * with the item's uri.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadedRunnableAlt2 implements Runnable {
    final Audio121146 activity;
    final AudioItem item;
    final StreamMetadata track;

    TrackLoadedRunnableAlt2(Audio121146 activity, AudioItem item, StreamMetadata track) {
        this.activity = activity;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.applyStreamMetadata(this.item, this.track);
        this.activity.scrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.isCached(this.item.getUri());
    }
}

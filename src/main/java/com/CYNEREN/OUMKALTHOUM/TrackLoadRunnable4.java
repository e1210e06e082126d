package com.CYNEREN.OUMKALTHOUM;

/**
 * For Audio121127, closes dialog 3, applies the resolved metadata, shows dialog 2, and passes the
 * item uid to isCached last.
 */
final class TrackLoadRunnable4 implements Runnable {
    final Audio121127 activity;
    final AudioItem item;
    final StreamMetadata metadata;

    TrackLoadRunnable4(Audio121127 audio121127, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.activity = audio121127;
        this.item = audioItem;
        this.metadata = streamMetadata;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        this.activity.applyStreamMetadata(this.item, this.metadata);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.isCached(this.item.getUri());
    }
}

package com.CYNEREN.OUMKALTHOUM;

/**
 * For Audio121127, closes dialog 3, applies the resolved metadata, shows dialog 2, and passes the
 * item uid to access$4100 last.
 */
final class TrackLoadRunnable implements Runnable {
    final Audio121127 activity;
    final AudioItem item;
    final StreamMetadata metadata;

    TrackLoadRunnable(Audio121127 audio121127, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.activity = audio121127;
        this.item = audioItem;
        this.metadata = streamMetadata;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        Audio121127.access$3200(this.activity, this.item, this.metadata);
        Audio121127.access$4600(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio121127.access$4100(this.activity, this.item.getUid());
    }
}

package com.CYNEREN.OUMKALTHOUM;

/**
 * Replaces dialog 3 with dialog 2 once metadata for an item arrives. The item key goes to
 * shouldFetchStreamInfo only after the dialog is shown.
 */
final class TrackLoadRunnable3 implements Runnable {

    final Audio121121 activity;
    final AudioItem item;
    final StreamMetadata trackData;

    TrackLoadRunnable3(Audio121121 audio,
                       AudioItem item, StreamMetadata metadata) {
        activity = audio;
        this.item = item;
        trackData = metadata;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.fillTrackInfo(item, trackData);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.shouldFetchStreamInfo(item.getUri());
    }

}

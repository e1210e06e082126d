/*
 * Closes dialog 3, hands the item and its stream metadata to setTrackInfo, resets the scroll
 * offset to the top and opens dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadedRunnable3 implements Runnable {
    final Audio121186 activity;
    final AudioItem item;
    final StreamMetadata result;

    TrackLoadedRunnable3(Audio121186 audio121186, AudioItem audioItem, StreamMetadata streamMetadata) {
        activity = audio121186;
        item = audioItem;
        result = streamMetadata;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, result);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}

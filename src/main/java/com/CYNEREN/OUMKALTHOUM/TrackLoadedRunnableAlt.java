/*
 * Closes dialog 3, hands the item and its stream metadata to showTrackInfo, resets the scroll
 * offset to the top and opens dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadedRunnableAlt implements Runnable {
    final Audio121188 activity;
    final AudioItem item;
    final StreamMetadata result;

    TrackLoadedRunnableAlt(Audio121188 audio121188, AudioItem audioItem, StreamMetadata streamMetadata) {
        activity = audio121188;
        item = audioItem;
        result = streamMetadata;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.showTrackInfo(item, result);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}

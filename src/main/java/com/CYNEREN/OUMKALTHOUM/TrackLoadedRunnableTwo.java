/*
 * Shows fetched stream metadata for an AudioItem in Audio121149 through its static helpers. It
 * closes dialog 3, fills the track-info fields, resets the track-info scroll, marks it shown and
 * opens dialog 2. Finally it passes the item's URI to isDifferentFromLast.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadedRunnableTwo implements Runnable {
    
    final Audio121149 activity;
    final AudioItem item;
    final StreamMetadata result;

    TrackLoadedRunnableTwo(Audio121149 activity, AudioItem item, StreamMetadata result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    public final void run() {
        activity.removeDialog(3);
        Audio121149.fillTrackInfo(activity, item, result);
        Audio121149.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio121149.isDifferentFromLast(activity, item.getUri());
    }
}

/*
 * Closes dialog 3, fills the track info from the item and metadata, resets the scroll offset,
 * marks track info as showing and opens dialog 2. It then calls hasNewErrorHtml with the item's
 * URI.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadTask implements Runnable {
    final Audio121168 activity;
    final AudioItem item;
    final StreamMetadata info;

    TrackLoadTask(Audio121168 activity, AudioItem item, StreamMetadata info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, info);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.hasNewErrorHtml(item.getUri());
    }
}

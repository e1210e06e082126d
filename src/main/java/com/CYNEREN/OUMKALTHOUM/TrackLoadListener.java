/*
 * Forwards stream metadata for one item to showMetadata, and stores the error message as lastHtml
 * only for categories -3 and -1; other error categories are ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadListener implements PlaybackListener3 {
    final Audio121166 activity;
    final AudioItem item;

    TrackLoadListener(Audio121166 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata meta) {
        activity.showMetadata(item, meta);
    }

    @Override
    public final void onError(String message, int category) {
        switch (category) {
            case -3:
            case -1:
                activity.lastHtml = message;
                break;
        }
    }
}

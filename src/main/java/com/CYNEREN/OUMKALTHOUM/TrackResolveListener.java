/*
 * Forwards stream metadata for an item to the activity's postTrackInfo. On errors with id -1 or -3
 * it records the failing url in lastBadHtml; other error ids are ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackResolveListener implements PlaybackListener3 {
    final Audio121186 activity;
    final AudioItem item;

    TrackResolveListener(Audio121186 audio121186, AudioItem audioItem) {
        activity = audio121186;
        item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        activity.postTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int errorId) {
        switch (errorId) {
            case -3:
            case -1:
                activity.lastBadHtml = url;
            default:
        }
    }
}

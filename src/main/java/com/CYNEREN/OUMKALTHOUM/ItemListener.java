/*
 * Forwards stream metadata for one item to the owning activity, and for error codes -3 and -1 only
 * keeps the returned html on the activity; other codes are ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ItemListener implements PlaybackListener3 {
    final Audio121158 activity;

    final AudioItem item;

    ItemListener(Audio121158 owner, AudioItem audioItem) {
        activity = owner;
        item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata result) {
        activity.postTrackInfo(item, result);
    }

    @Override
    public final void onError(String html, int error) {
        switch (error) {
        case -3:
        case -1:
            activity.lastHtml = html;
            break;
        default:
            break;
        }
    }
}

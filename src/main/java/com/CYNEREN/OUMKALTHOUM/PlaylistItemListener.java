/*
 * Hands loaded stream metadata for one item to Audio121159.handleItemLoaded, and stores the error
 * html on the owner only for codes -3 and -1; other codes are ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlaylistItemListener implements PlaybackListener3 {
    final Audio121159 ref21;

    final AudioItem item;

    PlaylistItemListener(Audio121159 owner, AudioItem audioItem) {
        ref21 = owner;
        item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata result) {
        Audio121159.handleItemLoaded(ref21, item, result);
    }

    @Override
    public final void onError(String html, int error) {
        String message = "onError: "
                + error + " for: " + html;
        switch (error) {
        case -3:
        case -1:
            ref21.lastHtml = html;
            break;
        default:
            break;
        }
    }
}

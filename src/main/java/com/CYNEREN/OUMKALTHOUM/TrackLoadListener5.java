/*
 * Passes stream metadata for one item to player.onTrackInfoLoaded. For error codes -3 and -1 it
 * keeps the returned HTML in lastMetadataHtml.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadListener5 implements PlaybackListener3 {
    final AudioItem item;
    final Audio121161 player;

    TrackLoadListener5(Audio121161 audio121161, AudioItem audioItem) {
        this.player = audio121161;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata result) {
        this.player.onTrackInfoLoaded(this.item, result);
    }

    @Override
    public final void onError(String html, int httpCode) {
        switch (httpCode) {
            case -3:
            case -1:
                this.player.lastMetadataHtml = html;
                return;
            // Any other code is ignored and leaves lastMetadataHtml as it was.
            default:
                return;
        }
    }
}

/*
 * Forwards stream metadata for one fixed item to the activity's applyTrackInfo. It keeps the
 * source id of selected errors in lastHtml.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlaybackListener2 implements PlaybackListener3 {
    final Audio121179 audio;
    final AudioItem item;

    PlaybackListener2(Audio121179 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        this.audio.applyTrackInfo(this.item, metadata);
    }

    @Override
    public final void onError(String sourceId, int error) {
        // Only codes -3 and -1 store sourceId; every other code is ignored and leaves lastHtml
        // unchanged.
        switch (error) {
            case -3:
            case -1:
                this.audio.lastHtml = sourceId;
                return;
            default:
                return;
        }
    }
}

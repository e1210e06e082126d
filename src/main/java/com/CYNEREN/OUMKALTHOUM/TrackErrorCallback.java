/*
 * Forwards stream metadata for one item to the owner's postTrackInfo, and keeps the message text
 * for two error codes.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackErrorCallback implements PlaybackListener3 {
    final Audio121160 owner;
    final AudioItem item;

    TrackErrorCallback(Audio121160 audio, AudioItem audioItem) {
        this.owner = audio;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata streamMetadata) {
        this.owner.postTrackInfo(this.item, streamMetadata);
    }

    @Override
    public final void onError(String str, int i) {
        // Only codes -3 and -1 store the message in lastStatusHtml, replacing any earlier text.
        // Every other code is dropped.
        switch (i) {
            case -3:
            case -1:
                this.owner.lastStatusHtml = str;
                return;
            default:
                return;
        }
    }
}

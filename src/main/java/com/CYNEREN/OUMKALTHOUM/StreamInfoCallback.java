/*
 * Receives stream results for one item. Metadata is passed to Audio121110.postTrackInfo together
 * with that item.
 */
package com.CYNEREN.OUMKALTHOUM;

final class StreamInfoCallback implements PlaybackListener3 {
    final Audio121110 audio;
    final AudioItem item;

    StreamInfoCallback(Audio121110 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onMetadata(StreamMetadata metadata) {
        Audio121110.postTrackInfo(audio, item, metadata);
    }

    @Override
    public void onError(String message, int type) {
        // Error types -3 and -1 both store the message in lastBadHtml. Any other type leaves it
        // unchanged.
        switch (type) {
            case -3:
                audio.lastBadHtml = message;
                break;
            case -1:
                audio.lastBadHtml = message;
                break;
        }
    }
}

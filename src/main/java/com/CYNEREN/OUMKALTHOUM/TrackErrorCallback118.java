/*
 * Receives stream results for one item. Metadata goes to Audio121118.deliverTrackInfo with that
 * item.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackErrorCallback118 implements PlaybackListener3 {
    final Audio121118 audio;
    final AudioItem item;

    TrackErrorCallback118(Audio121118 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onMetadata(StreamMetadata metadata) {
        Audio121118.deliverTrackInfo(audio, item, metadata);
    }

    @Override
    public void onError(String source, int errorCode) {
        // Codes -3 and -1 both store the source string in lastHtml. Every other code is ignored
        // and lastHtml keeps its previous value.
        switch (errorCode) {
            case -3:
                audio.lastHtml = source;
                break;
            case -1:
                audio.lastHtml = source;
                break;
        }
    }
}

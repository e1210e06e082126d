/*
 * Passes stream metadata for its fixed item to Audio121189.showTrackInfo. On error codes -3 or -1
 * it records the HTML as lastBadHtml.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlayerErrorCallbackB implements PlaybackListener3 {
    final Audio121189 audio;
    final AudioItem item;

    PlayerErrorCallbackB(Audio121189 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onMetadata(StreamMetadata aIcyInfo) {
        Audio121189.showTrackInfo(audio, item, aIcyInfo);
    }

    public final void onError(String aHtml, int aErrorCode) {
        String lErrorText = "onError: " + aErrorCode + " for: " + aHtml;
        // Other error codes change no activity state here.
        switch (aErrorCode) {
        case -3:
        case -1:
            audio.lastBadHtml = aHtml;
            break;
        }
    }
}

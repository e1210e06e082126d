/*
 * Forwards stream metadata for its fixed item to the activity. On error codes -3 and -1 it stores
 * the HTML in lastBadHtml.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlayerErrorCallback implements PlaybackListener3 {
    final Audio121188 audio;
    final AudioItem item;

    PlayerErrorCallback(Audio121188 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onMetadata(StreamMetadata aIcyInfo) {
        audio.onTrackInfoLoaded(item, aIcyInfo);
    }

    public final void onError(String aHtml, int aErrorCode) {
        // Any other error code leaves lastBadHtml unchanged.
        switch (aErrorCode) {
        case -3:
        case -1:
            audio.lastBadHtml = aHtml;
            break;
        }
    }
}

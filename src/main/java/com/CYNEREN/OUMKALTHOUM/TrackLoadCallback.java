/*
 * Listens to playback for one item. Metadata is passed with that item to
 * Audio121170.postTrackInfo, and errors numbered -3 or -1 store their text in lastHtml.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadCallback implements PlaybackListener3 {
    final Audio121170 audio;
    final AudioItem item;

    TrackLoadCallback(Audio121170 activity, AudioItem audioitem) {
        audio = activity;
        item = audioitem;
    }

    public final void onMetadata(StreamMetadata streammetadata) {
        Audio121170.postTrackInfo(audio, item, streammetadata);
    }

    public final void onError(String last, int number) {
        switch (number) {
            case -3:
            case -1:
                audio.lastHtml = last;
                break;
            // All other error numbers are ignored and leave lastHtml unchanged.
            default:
                break;
        }
    }
}

/*
 * Passes stream metadata for its fixed item to the activity's onTrackInfoLoaded, and keeps the
 * error type of bad-stream errors in lastHtml.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlaybackListenerAlt implements PlaybackListener3 {

    final Audio121121 activity;
    final AudioItem item;

    PlaybackListenerAlt(Audio121121 audio, AudioItem item) {
        activity = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        activity.onTrackInfoLoaded(item, metadata);
    }

    @Override
    public final void onError(String error_type, int error_code) {
        // Only codes -1 and -3 store error_type. For any other code, lastHtml keeps its earlier
        // value and error_type is dropped.
        switch(error_code) {
            case -3:
            case -1: {
                // If the stream was bad, store the current error type
                activity.lastHtml = error_type;
                break;
            }
            default:
                break;
        }
    }

}

package com.CYNEREN.OUMKALTHOUM;

/**
 * Forwards stream metadata and errors for one AudioItem to the Audio121168 activity.
 */
final class PlaybackListener4 implements PlaybackListener3 {

    final Audio121168 activity;
    final AudioItem item;

    PlaybackListener4(Audio121168 audio, AudioItem item) {
        activity = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        activity.showMetadata(item, metadata);
    }

    @Override
    public final void onError(String error_type, int error_code) {
        // Only codes -1 and -3 record the error type. Any other code leaves lastErrorHtml
        // holding its previous value.
        switch(error_code) {
            case -3:
            case -1: {
                // If the stream was bad, store the current error type
                activity.lastErrorHtml = error_type;
                break;
            }
            default:
                break;
        }
    }

}

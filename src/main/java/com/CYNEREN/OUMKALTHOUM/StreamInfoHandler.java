/*
 * Relays the result of a stream metadata lookup for one item. Metadata goes to the activity's
 * onTrackInfoLoaded together with the item, and errors with code -1 or -3 store their message in
 * lastErrorHtml.
 */
package com.CYNEREN.OUMKALTHOUM;

final class StreamInfoHandler implements PlaybackListener3 {
    final AudioItem item;
    final Audio121176 activity;

    StreamInfoHandler(Audio121176 audio1176, AudioItem item1) {
        activity = audio1176;
        item = item1;
    }

    @Override
    public final void onMetadata(StreamMetadata streammetadata) {
        activity.onTrackInfoLoaded(item, streammetadata);
    }

    @Override
    public final void onError(String s, int i) {
        // Any other error code is dropped without a record.
        switch (i) {
            default:
                break;

            case -3: 
            case -1: 
                activity.lastErrorHtml = s;
                break;
        }
    }
}

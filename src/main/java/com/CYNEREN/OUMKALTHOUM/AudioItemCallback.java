/*
 * Relays playback events for one AudioItem to an Audio121183 activity: metadata goes to
 * setStatusFromInfo, and the message of error codes -1 and -3 is kept in lastBadHtml.
 */
package com.CYNEREN.OUMKALTHOUM;

final class AudioItemCallback implements PlaybackListener3 {
    final Audio121183 activity;
    final AudioItem item;

    AudioItemCallback(Audio121183 audio, AudioItem audioItem) {
        super();
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        activity.setStatusFromInfo(item, metadata);
    }

    @Override
    public final void onError(String s, int i) {
        switch (i) {
            // Any other code leaves lastBadHtml unchanged.
            default:
                break;

            case -3:
            case -1:
                activity.lastBadHtml = s;
                break;
        }
    }
}

/*
 * Error callbacks store the failing URL in lastBad7Html only for codes -1 and -3, and drop all
 * other codes.
 */
package com.CYNEREN.OUMKALTHOUM;

/**
 * Metadata callback bound to one item of Audio121127; resolved metadata is passed on through
 * postTrackInfo.
 */
final class SecondPlaybackErrorListener implements PlaybackListener3 {
    final Audio121127 activity;
    final AudioItem item;

    SecondPlaybackErrorListener(Audio121127 audio121127, AudioItem audioItem) {
        this.activity = audio121127;
        this.item = audioItem;
    }

    @Override
    public void onMetadata(StreamMetadata metadata) {
        this.activity.postTrackInfo(this.item, metadata);
    }

    @Override
    public void onError(String url, int terminationCode) {
        StringBuilder sb = new StringBuilder();
        sb.append("onError: ");
        sb.append(terminationCode);
        sb.append(" for: ");
        sb.append(url);
        // -3 and -1 share one branch. A later error with either code overwrites the stored URL.
        switch (terminationCode) {
            case -3:
            case -1:
                this.activity.lastBad7Html = url;
                return;
            default:
                return;
        }
    }
}

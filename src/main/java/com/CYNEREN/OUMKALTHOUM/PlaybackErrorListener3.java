/*
 * Forwards stream metadata for one AudioItem to the activity's loadTrackInfo, and records failing
 * URLs in lastFailedUrl.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlaybackErrorListener3 implements PlaybackListener3 {
    final Audio121144 activity;
    final AudioItem item;

    PlaybackErrorListener3(Audio121144 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata streamMetadata) {
        this.activity.loadTrackInfo(this.item, streamMetadata);
    }

    @Override
    public final void onError(String url, int n) {
        // Only codes -3 and -1 set lastFailedUrl. For example, onError(url, -2) leaves it as it
        // was.
        switch (n) {
            case -3: 
            case -1: {
                this.activity.lastFailedUrl = url;
                break;
            }
            default:
                break;
        }
    }
}

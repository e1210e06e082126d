/*
 * Metadata goes straight to postTrackInfo, paired with the item given at construction. onError
 * records its string in lastHtml only for codes -3 and -1; other codes leave lastHtml unchanged.
 */
package com.CYNEREN.OUMKALTHOUM;

/**
 * Passes stream metadata and errors for one item on to an Audio121111 screen.
 */
final class PlaybackEventListener implements PlaybackListener3 {
    final Audio121111 activity;
    final AudioItem item;

    PlaybackEventListener(final Audio121111 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(final StreamMetadata audioMetadata) {
        this.activity.postTrackInfo(this.item, audioMetadata);
    }

    @Override
    public final void onError(final String s, final int n) {
        // Acts as a flag: 1 for the two codes the switch selects, 0 otherwise.
        int storeHtml = 0;
        final StringBuilder sb = new StringBuilder();
        sb.append("onError: ").append(n).append(" for: ").append(s);
        switch (n) {
            case -3:
            case -1: {
                storeHtml = 1;
                break;
            }
        }
        if (storeHtml != 0) {
            this.activity.lastHtml = s;
        }
    }
}

/*
 * Relays stream events for one item to an Audio121109 screen: metadata starts a track-info load
 * through startTrackInfoLoad, and errors with code -3 or -1 store their string in lastBadHtml.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlaybackEventListenerAlt implements PlaybackListener3 {
    final Audio121109 activity;
    final AudioItem item;

    PlaybackEventListenerAlt(final Audio121109 audio121109, final AudioItem item) {
        this.activity = audio121109;
        this.item = item;
    }

    @Override
    public final void onMetadata(final StreamMetadata audioMetadata) {
        this.activity.startTrackInfoLoad(this.item, audioMetadata);
    }

    @Override
    public final void onError(final String s, final int n) {
        // For example, onError(s, -1) sets lastBadHtml to s, while onError(s, -2) changes nothing.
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
            this.activity.lastBadHtml = s;
        }
    }
}

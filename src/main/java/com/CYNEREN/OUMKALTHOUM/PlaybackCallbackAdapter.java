/*
 * Forwards playback callbacks for one item to Audio121182: metadata opens the track info for that
 * item, and errors of type -3 or -1 store the message in lastErrorHtml.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlaybackCallbackAdapter implements PlaybackListener3 {
    final Audio121182 player;
    final AudioItem item;

    PlaybackCallbackAdapter(Audio121182 audio, AudioItem item) {
        this.player = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        Audio121182.showTrackInfo(this.player, this.item, metadata);
    }

    @Override
    public final void onError(String message, int errorType) {
        StringBuilder sb = new StringBuilder();
        sb.append("onError: ").append(errorType).append(" for: ").append(message);
        // Every other error type leaves lastErrorHtml as it was, so an earlier message stays.
        switch (errorType) {
            case -3:
            case -1:
                this.player.lastErrorHtml = message;
                break;
            default:
                break;
        }
    }
}

/*
 * Forwards stream metadata for its item to postTrackInfoFor and records the error key for two
 * error codes.
 */
package com.CYNEREN.OUMKALTHOUM;

/**
 * Playback listener for Audio121195.
 */
final class ServiceTrackLoadCallback implements PlaybackListener3 {
    final Audio121195 player;
    final AudioItem item;

    ServiceTrackLoadCallback(Audio121195 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata result) {
        Audio121195.postTrackInfoFor(player, item, result);
    }

    @Override
    public final void onError(String key, int result) {
        // Only codes -3 and -1 store the key in lastHtml; any other code is ignored, and lastHtml
        // keeps its earlier value.
        switch (result) {
            case -3:
            case -1:
                player.lastHtml = key;
                break;
            default:
                break;
        }
    }
}

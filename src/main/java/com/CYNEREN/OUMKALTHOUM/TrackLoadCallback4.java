/*
 * Forwards stream metadata for its item to postTrackInfo and records the error key for two error
 * codes.
 */
package com.CYNEREN.OUMKALTHOUM;

/**
 * Playback listener for Audio121194.
 */
final class TrackLoadCallback4 implements PlaybackListener3 {
    final Audio121194 player;
    final AudioItem item;

    TrackLoadCallback4(Audio121194 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata result) {
        Audio121194.postTrackInfo(player, item, result);
    }

    @Override
    public final void onError(String key, int result) {
        // Only codes -3 and -1 store the key in lastHtml; every other code is ignored, and
        // lastHtml keeps its previous value.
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

/*
 * Receives stream metadata for one item and passes it, with that item, to postTrackInfo. Error
 * codes -3 and -1 record the failing URL in lastMetadataHtml.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ResolveCallback implements PlaybackListener3 {

    ResolveCallback(Audio121197 player, AudioItem audioItem) { this.player = player; item = audioItem; }

    @Override
    public void onMetadata(StreamMetadata streamMetadata) {
        player.postTrackInfo(item, streamMetadata);
    }

    @Override
    public void onError(String url, int errorCode) {
        switch (errorCode) {
            case -3:
            case -1:
                player.lastMetadataHtml = url;
                break;
            // Any other error code is ignored.
            default:
                break;
        }
    }

    final AudioItem item;
    final Audio121197 player;
}

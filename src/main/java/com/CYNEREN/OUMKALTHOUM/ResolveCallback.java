package com.CYNEREN.OUMKALTHOUM;

/**
 * Receives stream-resolution results for one AudioItem and forwards resolved metadata to the
 * player.
 */
final class ResolveCallback implements PlaybackListener3 {

    ResolveCallback(Audio121175 audio121175, AudioItem audioItem) { player = audio121175; item = audioItem; }

    @Override
    public void onMetadata(StreamMetadata streamMetadata) {
        player.postTrackInfo(item, streamMetadata);
    }

    @Override
    public void onError(String url, int errorCode) {
        String msg = "onError: " + errorCode + " for: " + url;

        // Only codes -3 and -1 record the URL in lastBadM121175; every other code changes nothing.
        switch (errorCode) {
            case -3:
            case -1:
                player.lastBadM121175 = url;
                break;
            default:
                break;
        }
    }

    final AudioItem item;
    final Audio121175 player;
}

/*
 * Handles stream resolution for one AudioItem on Audio121178: metadata goes with that item to
 * postTrackInfo, and errors only ever touch lastBad7Html.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ResolveCallbackV2 implements PlaybackListener3 {

    ResolveCallbackV2(Audio121178 audio121178, AudioItem audioItem) { player = audio121178; item = audioItem; }

    @Override
    public void onMetadata(StreamMetadata streamMetadata) {
        // The item captured at construction is passed along, so the metadata stays tied to the
        // track it was requested for.
        player.postTrackInfo(item, streamMetadata);
    }

    @Override
    public void onError(String url, int errorCode) {
        // Only codes -3 and -1 record the URL in lastBad7Html; every other code changes nothing.
        switch (errorCode) {
            case -3:
            case -1:
                player.lastBad7Html = url;
                break;
            default:
                break;
        }
    }

    final AudioItem item;
    final Audio121178 player;
}

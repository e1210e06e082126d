/*
 * Receives load callbacks for one item. Error codes -3 and -1 store the message string in
 * lastHtml, every other code is ignored, and metadata is passed with the item to postTrackInfo.
 */
package com.CYNEREN.OUMKALTHOUM;

final class AltTrackLoadListener
implements PlaybackListener3 {

    final AudioItem item;
    final Audio121181 player;

    AltTrackLoadListener(Audio121181 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onError(String string, int errorCode) {
        switch (errorCode) {
            case -3: 
            case -1: {
                player.lastHtml = string;
                break;
            }
            default:{
                break;
            }
        }
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        player.postTrackInfo(item, metadata);
    }
}

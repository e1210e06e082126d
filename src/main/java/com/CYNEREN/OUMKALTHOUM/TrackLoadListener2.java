/*
 * Receives load callbacks for one item. Codes -3 and -1 keep the message string in lastBadHtml,
 * all other codes are ignored, and metadata goes to showTrackInfo together with the item.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadListener2
implements PlaybackListener3 {

    final AudioItem item;
    final Audio121180 player;

    TrackLoadListener2(Audio121180 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onError(String string, int errorCode) {
        switch (errorCode) {
            case -3: 
            case -1: {
                player.lastBadHtml = string;
                break;
            }
            default:{
                break;
            }
        }
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        Audio121180.showTrackInfo(player, item, metadata);
    }
}

/*
 * Relays stream metadata and selected error codes for one track back to the player activity.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlaybackCallback2 implements PlaybackListener3 {

	final Audio121124 activity;
	final AudioItem item;
	
    /**
     * Binds the item so onMetadata reports metadata against the track that was requested.
     */
    PlaybackCallback2(Audio121124 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onMetadata(StreamMetadata info) {
        
        Audio121124.postTrackMetadata(activity, item, info);
    }
    
    @Override
    public final void onError(String url, int error) {
        // Only codes -3 and -1 store the failing URL in activity.lastHtml; every other code is
        // ignored.
        switch (error) {
            case -3:
            case -1: {
            	activity.lastHtml = url;
            }
            break;
            default:
            break;
        }
    }
}

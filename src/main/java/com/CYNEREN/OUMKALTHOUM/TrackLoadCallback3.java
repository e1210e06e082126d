/*
 * Sends loaded stream metadata for one item to the activity's onTrackLoaded; error codes -1 and -3
 * store the failing URL in errorUrl.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadCallback3 implements PlaybackListener3 {
	final Audio121191 audio;
	final AudioItem item;
	
	TrackLoadCallback3(Audio121191 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
    @Override
    public final void onMetadata(StreamMetadata metadata) {
    	Audio121191.onTrackLoaded(audio, item, metadata);
    }
    
    @Override
    public final void onError(String url, int error) {
        String message = "onError: " + error + " for: " + url;
        
        // Other error codes fall through untouched, leaving errorUrl as it was.
        switch(error) {
        	case -1:
        		audio.errorUrl = url;
        	break;
        	case -3:
        		audio.errorUrl = url;
        	break;
        }
    }
}

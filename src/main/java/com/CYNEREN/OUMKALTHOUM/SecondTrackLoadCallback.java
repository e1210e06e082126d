/*
 * Passes loaded stream metadata for one item to the activity's onTrackLoaded, and on error codes
 * -1 and -3 records the failing URL in errorUrl.
 */
package com.CYNEREN.OUMKALTHOUM;

final class SecondTrackLoadCallback implements PlaybackListener3 {
	final Audio121192 audio;
	final AudioItem item;
	
	SecondTrackLoadCallback(Audio121192 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
    @Override
    public final void onMetadata(StreamMetadata metadata) {
        Audio121192.onTrackLoaded(audio, item, metadata);
    }
    
    @Override
    public final void onError(String url, int error) {
        String message = "onError: " + error + " for: " + url;
        
        // Any other error code is ignored and errorUrl keeps its earlier value.
        switch(error) {
	    	case -1:
	     		audio.errorUrl = url;
	    	break;
	    	case -3:
	    		// Set tracked URL
	    		audio.errorUrl = url;
	    	break;
    	}
    }
}

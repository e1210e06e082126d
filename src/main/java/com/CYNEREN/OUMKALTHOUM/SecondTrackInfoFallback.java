/*
 * Shows dialog 2 for an item without fetched info: after clearing dialog 3, the loading dialog and
 * the stored track info, it takes title and description from the item and empties the four info
 * fields.
 */
package com.CYNEREN.OUMKALTHOUM;

final class SecondTrackInfoFallback implements Runnable {
	final Audio121192 audio;
	final AudioItem item;
	
	SecondTrackInfoFallback(Audio121192 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
    @Override
    public final void run() {
    	audio.removeDialog(3);
    	
    	Audio121192.dismissLoadingDialog(audio);
    	
    	// Here the reset runs before the fields are set, unlike the info callback, which resets
    	// after updating the views.
    	Audio121192.resetTrackInfo(audio);
    	
    	audio.trackTitle = item.getTitle();
    	
    	audio.infoName = "";
    	audio.infoSummary = "";
    	audio.infoDetails = "";
    	audio.infoExtra = "";
    	audio.trackDescription = item.getDescription();
    	
    	Audio121192.updateTrackViews(audio);
    	
    	audio.infoDialogShown = true;
    	audio.showDialog(2);
    }
}

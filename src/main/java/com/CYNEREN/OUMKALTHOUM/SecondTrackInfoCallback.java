/*
 * Receives track info for an item, closes dialog 3 and the loading dialog, and copies the item's
 * title and description plus the info's name, summary and details into the activity before showing
 * dialog 2. A null info leaves those three fields empty; infoExtra is always cleared.
 */
package com.CYNEREN.OUMKALTHOUM;

final class SecondTrackInfoCallback implements TrackInfoListener3 {
	final Audio121192 audio;
	final AudioItem item;
	
	SecondTrackInfoCallback(Audio121192 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
    @Override
    public final void onTrackInfo(TrackInfo info) {
    	audio.removeDialog(3);
    	
    	Audio121192.dismissLoadingDialog(audio);
    	
    	audio.trackTitle = item.getTitle();

    	if (info != null) {
    		audio.infoName = info.getName();
    		audio.infoSummary = info.getSummary();
    		audio.infoDetails = info.getDetails();
    	} else {
    		audio.infoName = "";
    		audio.infoSummary = "";
    		audio.infoDetails = "";
    	}
    	
    	audio.infoExtra = "";
    	audio.trackDescription = item.getDescription();
    	
    	Audio121192.updateTrackViews(audio);
    	
    	audio.infoDialogShown = true;
    	// Runs after the fields are copied and the views updated, just before dialog 2 is
    	// requested.
    	Audio121192.resetTrackInfo(audio);
    	audio.showDialog(2);
    }
}

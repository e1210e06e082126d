/*
 * Handles track info for one item: removes dialog 3, dismisses the loading dialog and stores the
 * item's title and description with the info's name, summary and details, then updates the views
 * and shows dialog 2. When info is null those three fields become empty strings, and infoExtra is
 * always emptied.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoCallback4 implements TrackInfoListener3 {
	final Audio121191 audio;
	final AudioItem item;
	
	TrackInfoCallback4(Audio121191 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
    @Override
    public final void onTrackInfo(TrackInfo info) {
    	audio.removeDialog(3);
    	Audio121191.dismissLoadingDialog(audio);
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
    	Audio121191.updateTrackViews(audio);
    	audio.infoDialogShown = true;
    	// Called after the fields are stored and the views refreshed, just before dialog 2 is
    	// requested.
    	Audio121191.resetTrackInfo(audio);
    	audio.showDialog(2);
    }
}

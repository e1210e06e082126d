/*
 * Opens dialog 2 for an item whose info could not be fetched: closes dialog 3 and the loading
 * dialog, resets the track info, then keeps only the item's title and description and blanks the
 * four info fields.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoFallback implements Runnable {
	final Audio121191 audio;
	final AudioItem item;
	
	TrackInfoFallback(Audio121191 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
    @Override
    public final void run() {
    	audio.removeDialog(3);
    	Audio121191.dismissLoadingDialog(audio);
    	Audio121191.resetTrackInfo(audio);
    	audio.trackTitle = item.getTitle();
    	audio.infoName = "";
    	audio.infoSummary = "";
    	audio.infoDetails = "";
    	audio.infoExtra = "";
    	audio.trackDescription = item.getDescription();
    	Audio121191.updateTrackViews(audio);
    	audio.infoDialogShown = true;
    	audio.showDialog(2);
    }
}

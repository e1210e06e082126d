/*
 * Removes dialog 3, applies the loaded metadata for the item, refreshes the views, marks and shows
 * dialog 2, then passes the item's id to prefetchTrack after the dialog is requested.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackPlayRunnable implements Runnable {
	final Audio121192 audio;
	final AudioItem item;
	final StreamMetadata result;
	
	TrackPlayRunnable(Audio121192 audio, AudioItem item,
		StreamMetadata result) {
		this.audio = audio;
		this.item = item;
		this.result = result;
	}
	
    @Override
    public final void run() {
    	audio.removeDialog(3);
    	Audio121192.applyMetadata(audio, item, result);
    	Audio121192.updateTrackViews(audio);
    	audio.infoDialogShown = true;
    	audio.showDialog(2);
    	Audio121192.prefetchTrack(audio, item.getId());
    }
}

/*
 * Opens dialog 2 for one item without fetched info. It removes dialog 3, clears pendingItem and
 * metadataLoader, fills the title and description from the item, blanks every other field and
 * resets scrollY.
 */
package com.CYNEREN.OUMKALTHOUM;

final class AudioActivity119TrackInfoRunnable implements Runnable {
	final Audio121119 audio;
	final AudioItem item;

	AudioActivity119TrackInfoRunnable(final Audio121119 activity, AudioItem item) {
		audio = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.pendingItem = null;
		audio.metadataLoader = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";			
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		
		audio.scrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}

/*
 * Fills the activity's track info fields for one item and opens dialog 2. It removes dialog 3,
 * takes the title and description from the item and the artist, album and year from the info,
 * resets scrollY to the top, and clears metadataLoader.
 */
package com.CYNEREN.OUMKALTHOUM;

final class AudioActivity119TrackInfoListener implements TrackInfoListener3 {
	final Audio121119 audio;
	final AudioItem item;

	AudioActivity119TrackInfoListener(final Audio121119 activity, AudioItem item) {
		audio = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		audio.removeDialog(3);
		
		audio.pendingItem = null;
		audio.trackInfoTitle = item.getTitle();
		// A null info still opens the dialog, with empty artist, album and year.
		if (info != null) {
			audio.trackInfoArtist = info.getArtist();
			audio.trackInfoAlbum = info.getAlbum();
			audio.trackInfoYear = info.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();

		audio.scrollY = 0;
		audio.showingTrackInfo = true;		
		audio.metadataLoader = null;		
		audio.showDialog(2);
	}
}

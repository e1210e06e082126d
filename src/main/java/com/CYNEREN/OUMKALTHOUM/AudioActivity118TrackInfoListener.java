/*
 * Fills the activity's track info fields for one item and opens dialog 2. It removes dialog 3,
 * takes the title and description from the item and the artist, album and year from the info,
 * resets the scroll offset to the top, and clears the task reference.
 */
package com.CYNEREN.OUMKALTHOUM;

final class AudioActivity118TrackInfoListener implements TrackInfoListener3 {
	final Audio121118 audio;
	final AudioItem item;

	AudioActivity118TrackInfoListener(final Audio121118 activity, AudioItem item) {
		audio = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		audio.removeDialog(3);
		
		audio.pendingTrackInfoItem = null;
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

		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;		
		audio.trackInfoTask = null;		
		audio.showDialog(2);
	}
}

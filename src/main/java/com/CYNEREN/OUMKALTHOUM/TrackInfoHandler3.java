/*
 * Receives the result of a track info lookup, fills the screen's track info fields from the item
 * and that result, and replaces dialog 3 with dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

// Handler for fetchTrackInfo
final class TrackInfoHandler3 implements TrackInfoListener3 {
	final AudioItem item;
	final Audio121193 audio;

	TrackInfoHandler3(Audio121193 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		audio.removeDialog(3);
		Audio121193.clearTrackInfoTask(audio);
		audio.trackInfoTitle = item.getTitle();
		// A null result leaves artist, album and year empty instead of null; the title and
		// description always come from the item.
		if (trackInfo != null) {
			audio.trackInfoArtist = trackInfo.getArtist();
			audio.trackInfoAlbum = trackInfo.getAlbum();
			audio.trackInfoYear = trackInfo.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio121193.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		Audio121193.clearTrackInfoItem(audio);
		audio.showDialog(2);
	}
}

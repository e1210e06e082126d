/*
 * Fills Audio121146's track-info fields for one item from a lookup result and opens dialog 2 in
 * place of dialog 3, clearing pendingTask and pendingItem.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoCallback14 implements TrackInfoListener3 {
	final Audio121146 player;
	final AudioItem item;
	
	TrackInfoCallback14(Audio121146 audio121146, AudioItem audioItem) {
		player = audio121146;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		player.removeDialog(3);
		player.pendingTask = null;
		player.trackInfoTitle = item.getTitle();
		// A null result blanks artist, album and year; shoutcast is blanked either way, while
		// title and description come from the item.
		if (trackInfo != null) {
			player.trackInfoArtist = trackInfo.getArtist();
			player.trackInfoAlbum = trackInfo.getAlbum();
			player.trackInfoYear = trackInfo.getYear();
		}
		else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDescription();
		player.scrollY = 0;
		player.showingTrackInfo = true;
		player.pendingItem = null;
		player.showDialog(2);
	}
	
}

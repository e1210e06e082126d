/*
 * Fills Audio121147's track-info fields for one item from a lookup result and opens dialog 2 in
 * place of dialog 3, clearing trackInfoTask and pendingTrackItem.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoCallbackAlt implements TrackInfoListener3 {
	final Audio121147 player;
	final AudioItem item;
	
	TrackInfoCallbackAlt(Audio121147 audio121147, AudioItem audioItem) {
		player = audio121147;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		player.removeDialog(3);
		player.trackInfoTask = null;
		player.trackInfoTitle = item.getTitle();
		// A null result blanks trackArtist, trackAlbum and trackYear; trackShoutcast is blanked
		// either way, while title and description come from the item.
		if (trackInfo != null) {
			player.trackArtist = trackInfo.getArtist();
			player.trackAlbum = trackInfo.getAlbum();
			player.trackYear = trackInfo.getYear();
		}
		else {
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackYear = "";
		}
		player.trackShoutcast = "";
		player.trackDescription = item.getDescription();
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.pendingTrackItem = null;
		player.showDialog(2);
	}
	
}

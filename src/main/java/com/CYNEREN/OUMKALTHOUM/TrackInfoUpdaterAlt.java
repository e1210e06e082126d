package com.CYNEREN.OUMKALTHOUM;

/**
 * Shows track info using only the item's title and description; artist, album, year and shoutcast are
 * cleared to empty.
 */
final class TrackInfoUpdaterAlt implements Runnable {
	final Audio121147 player;
	final AudioItem item;
	
	TrackInfoUpdaterAlt(Audio121147 audio121147, AudioItem audioItem) {
		player = audio121147;
		item = audioItem;
	}
	
	@Override
	public final void run() {
		player.removeDialog(3);
		player.trackInfoTask = null;
		player.pendingTrackItem = null;
		player.trackInfoTitle = item.getTitle();
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackYear = "";
		player.trackShoutcast = "";
		player.trackDescription = item.getDescription();
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(2);
	}

}

package com.CYNEREN.OUMKALTHOUM;

/**
 * Shows track info using only the item's title and description; artist, album, year and shoutcast are
 * cleared to empty.
 */
final class TrackInfoUpdater implements Runnable {
	final Audio121146 player;
	final AudioItem item;
	
	TrackInfoUpdater(Audio121146 audio121146, AudioItem audioItem) {
		player = audio121146;
		item = audioItem;
	}
	
	@Override
	public final void run() {
		player.removeDialog(3);
		player.pendingTask = null;
		player.pendingItem = null;
		player.trackInfoTitle = item.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDescription();
		player.scrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(2);
	}

}

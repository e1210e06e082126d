/*
 * Swaps dialog 3 for dialog 2 on Audio121147. It stores the item and metadata through
 * setTrackInfo, resets the scroll to the top and sets showingTrackInfo, then checks the item's uri
 * with isTrackCached.
 */
package com.CYNEREN.OUMKALTHOUM;

// Runnable to display track info. 
final class PlayItemRunnable2 implements Runnable {
	final Audio121147 player;
	final AudioItem item;
	final StreamMetadata tag;
	
	PlayItemRunnable2(Audio121147 audio121147, AudioItem audioItem, StreamMetadata result) {
		player = audio121147;
		item = audioItem;
		tag = result;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		player.setTrackInfo(item, tag);
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(2);
		player.isTrackCached(item.getUri());
	}
}

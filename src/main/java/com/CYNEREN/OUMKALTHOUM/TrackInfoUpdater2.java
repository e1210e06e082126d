/*
 * Fills the track-info fields from the item alone, blanking artist, album, year and shoutcast,
 * then swaps dialog 3 for dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoUpdater2 implements Runnable {
	final Audio121153 activity;
	final AudioItem item;

	TrackInfoUpdater2(Audio121153 audio121153, AudioItem audioItem) {
		this.activity = audio121153;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.pendingTrackInfoItem = null;
		// Once trackInfoTask is null, LoadTaskCancelListener no longer has a task to cancel for
		// this load.
		this.activity.trackInfoTask = null;
		this.activity.trackInfoTitle = this.item.getTitle();
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}

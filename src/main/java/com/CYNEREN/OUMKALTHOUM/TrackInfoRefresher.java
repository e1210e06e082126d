/*
 * Shows dialog 2 with track info built from the item alone, after removing dialog 3 and clearing
 * the pending item and load task.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoRefresher implements Runnable {
	final Audio121171 activity;
	final AudioItem item;

	TrackInfoRefresher(Audio121171 audio121171, AudioItem audioItem) {
		this.activity = audio121171;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.pendingTrackItem = null;
		// With trackInfoLoadTask cleared, ActivityTaskCancelListener finds no task and does
		// nothing afterwards.
		this.activity.trackInfoLoadTask = null;
		// Only title and description come from the item; the other fields are reset to empty strings.
		this.activity.trackInfoTitle = this.item.getTitle();
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		// The scroll offset returns to 0, and showingTrackInfo is set before dialog 2 opens.
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}

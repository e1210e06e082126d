/*
 * Shows fetched stream metadata for an AudioItem. It closes dialog 3, fills the track-info fields
 * through fillTrackInfo, resets the scroll, sets showingTrackInfo and opens dialog 2, then calls
 * isCached on the item's URI.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadedRunnable5 implements Runnable {
	
    final Audio121148 activity;
	final AudioItem item;
	final StreamMetadata result;

	TrackLoadedRunnable5(Audio121148 activity, AudioItem item, StreamMetadata result) {
		this.activity = activity;
		this.item = item;
		this.result = result;
	}

	public final void run() {
		activity.removeDialog(3);
		activity.fillTrackInfo(item, result);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		activity.isCached(item.getUri());
	}
}

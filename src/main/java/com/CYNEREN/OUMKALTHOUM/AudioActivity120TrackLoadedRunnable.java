package com.CYNEREN.OUMKALTHOUM;

final class AudioActivity120TrackLoadedRunnable implements Runnable {
	final Audio121111 audio;
	final AudioItem item;
	final StreamMetadata result;

	AudioActivity120TrackLoadedRunnable(final Audio121111 activity, AudioItem item, StreamMetadata result) {
		audio = activity;
		this.item = item;
		this.result = result;
	}

	/**
	 * Order: dialog 3 closes, metadata is filled and prepared, the flag is set, dialog 2 opens,
	 * then isNewHtml checks item.getUri().
	 */
	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.applyTrackInfo(item, result);
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		audio.isNewHtml(item.getUri());
	}
}

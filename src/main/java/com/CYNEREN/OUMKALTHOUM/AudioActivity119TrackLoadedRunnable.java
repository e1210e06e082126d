package com.CYNEREN.OUMKALTHOUM;

final class AudioActivity119TrackLoadedRunnable implements Runnable {
	final Audio121119 audio;
	final AudioItem item;
	final StreamMetadata result;

	AudioActivity119TrackLoadedRunnable(final Audio121119 activity, AudioItem item, StreamMetadata result) {
		audio = activity;
		this.item = item;
		this.result = result;
	}

	/**
	 * Order: dialog 3 closes, metadata is filled and prepared, the flag is set, dialog 2 opens,
	 * then the description is set from item.getDescription().
	 */
	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.setTrackInfo(item, result);
		audio.scrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		audio.trackInfoDescription = item.getDescription();
	}
}

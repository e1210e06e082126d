package com.CYNEREN.OUMKALTHOUM;

// Shows the track info dialog for an item and its stream metadata
final class PrepareTrackRunnable implements Runnable {
	final AudioItem item;
	final StreamMetadata source;
	final Audio121193 audio;

	PrepareTrackRunnable(Audio121193 audio, AudioItem item, StreamMetadata source) {
		this.audio = audio;
		this.item = item;
		this.source = source;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed first, then the info is posted and the view refreshed, so dialog 2
		// opens with current content.
		audio.removeDialog(3);
		Audio121193.fillTrackInfo(audio, item, source);
		Audio121193.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}

package com.CYNEREN.OUMKALTHOUM;

// Shows the track info dialog for an item and its stream metadata
final class PrepareTrackRunnable2 implements Runnable {
	final AudioItem item;
	final StreamMetadata source;
	final Audio121194 audio;

	PrepareTrackRunnable2(Audio121194 audio, AudioItem item, StreamMetadata source) {
		this.audio = audio;
		this.item = item;
		this.source = source;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed first, then the info is updated and the view refreshed, so dialog 2
		// opens with current content.
		audio.removeDialog(3);
		Audio121194.applyTrackInfo(audio, item, source);
		Audio121194.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}

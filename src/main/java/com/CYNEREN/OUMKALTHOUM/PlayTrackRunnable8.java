package com.CYNEREN.OUMKALTHOUM;

final class PlayTrackRunnable8 implements Runnable {
	final Audio121166 activity;
	final AudioItem item;
	final StreamMetadata metadata;

	PlayTrackRunnable8(Audio121166 audio121166, AudioItem audioItem, StreamMetadata streamMetadata) {
		this.activity = audio121166;
		this.item = audioItem;
		this.metadata = streamMetadata;
	}

	@Override
	public final void run() {
		// Dialog 3 goes before dialog 2 opens. The item's URI reaches isDifferentFromLastHtml only
		// after dialog 2 is shown.
		this.activity.removeDialog(3);
		this.activity.setTrackInfo(this.item, this.metadata);
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
		this.activity.isDifferentFromLastHtml(this.item.getUri());
	}
}

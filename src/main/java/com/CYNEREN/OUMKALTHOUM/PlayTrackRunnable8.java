package com.CYNEREN.OUMKALTHOUM;

final class PlayTrackRunnable8 implements Runnable {
	final Audio121154 activity;
	final AudioItem item;
	final StreamMetadata metadata;

	PlayTrackRunnable8(Audio121154 audio121154, AudioItem audioItem, StreamMetadata streamMetadata) {
		this.activity = audio121154;
		this.item = audioItem;
		this.metadata = streamMetadata;
	}

	@Override
	public final void run() {
		// Dialog 3 goes before dialog 2 opens. The item's URL reaches access$4100 only after
		// dialog 2 is shown.
		this.activity.removeDialog(3);
		Audio121154.access$3200(this.activity, this.item, this.metadata);
		Audio121154.access$4600(this.activity);
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
		Audio121154.access$4100(this.activity, this.item.getUrl());
	}
}

package com.CYNEREN.OUMKALTHOUM;

final class PlaylistTrackRunnable implements Runnable {
	final Audio121155 activity;
	final AudioItem item;
	final StreamMetadata metadata;

	PlaylistTrackRunnable(Audio121155 audio121155, AudioItem audioItem, StreamMetadata streamMetadata) {
		this.activity = audio121155;
		this.item = audioItem;
		this.metadata = streamMetadata;
	}

	@Override
	public final void run() {
		// Dialog 3 goes before dialog 2 opens. The item's URL reaches isHtmlChanged only after
		// mShowingTrackInfo is set and dialog 2 is shown.
		this.activity.removeDialog(3);
		Audio121155.setTrackInfoFromMetadata(this.activity, this.item, this.metadata);
		Audio121155.resetTrackInfoScrollY(this.activity);
		this.activity.mShowingTrackInfo = true;
		this.activity.showDialog(2);
		Audio121155.isHtmlChanged(this.activity, this.item.getUri());
	}
}

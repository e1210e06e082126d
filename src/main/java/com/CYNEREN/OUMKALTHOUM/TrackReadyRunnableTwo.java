/*
 * Once metadata is ready, removes dialog 3, applies the track info and shows dialog 2. Only after
 * the dialog is shown does it request the item's details by id.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackReadyRunnableTwo implements Runnable {
	final AudioItem item;
	final Audio121190 activity;
	final StreamMetadata result;

	public final void run() {
		activity.removeDialog(3);
		Audio121190.applyTrackInfo(activity, item, result);
		Audio121190.prepareInfoDialog(activity);
		activity.infoDialogShowing = true;
		activity.showDialog(2);
		Audio121190.loadTrackDetails(activity, item.getId());
	}

	TrackReadyRunnableTwo(Audio121190 audio, AudioItem audioItem, StreamMetadata metadata) {
		activity = audio;
		item = audioItem;
		result = metadata;
	}
}

/*
 * Once metadata is ready, removes dialog 3, applies the track info and shows dialog 2. Only after
 * the dialog is shown does it request the item's details by id.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackReadyRunnableThree implements Runnable {
	final AudioItem item;
	final Audio121191 activity;
	final StreamMetadata result;

	public final void run() {
		activity.removeDialog(3);
		Audio121191.applyTrackInfo(activity, item, result);
		Audio121191.prepareInfoDialog(activity);
		activity.infoDialogShowing = true;
		activity.showDialog(2);
		Audio121191.loadTrackDetails(activity, item.getId());
	}

	TrackReadyRunnableThree(Audio121191 audio, AudioItem audioItem, StreamMetadata metadata) {
		activity = audio;
		item = audioItem;
		result = metadata;
	}
}

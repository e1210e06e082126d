/*
 * Shows dialog 2 without tags. Title and details come from the item; album, artist, genre and
 * comment are blanked.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoFallbackRunnable implements Runnable {
	final AudioItem item;
	final Audio121190 activity;

	public final void run() {
		activity.removeDialog(3);
		Audio121190.stopLoadingTimer(activity);
		Audio121190.clearInfoTask(activity);
		activity.infoTitle = item.getTitle();
		activity.infoAlbum = "";
		activity.infoArtist = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoDetails = item.getDetails();
		Audio121190.prepareInfoDialog(activity);
		// Set before showDialog; the dialog's cancel and confirm listeners clear it.
		activity.infoDialogShowing = true;
		activity.showDialog(2);
	}

	TrackInfoFallbackRunnable(Audio121190 audio, AudioItem audioItem) {
		activity = audio;
		item = audioItem;
	}
}

/*
 * Turns a track-info result into the info dialog on Audio121190. It removes dialog 3 and stops the
 * loading timer, fills the activity's info fields from the item and tags, then shows dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class Audio121190TrackInfoListener implements TrackInfoListener3 {
	final AudioItem item;
	final Audio121190 activity;

	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		Audio121190.stopLoadingTimer(activity);
		activity.infoTitle = item.getTitle();
		// A null result blanks album, artist and genre. Title and details always come from the
		// item.
		if(trackInfo != null) {
			activity.infoAlbum = trackInfo.getAlbum();
			activity.infoArtist = trackInfo.getArtist();
			activity.infoGenre = trackInfo.getGenre();
		} else
		{
			activity.infoAlbum = "";
			activity.infoArtist = "";
			activity.infoGenre = "";
		}
		activity.infoComment = "";
		activity.infoDetails = item.getDetails();
		Audio121190.prepareInfoDialog(activity);
		// DialogConfirmListener and DialogCancelListener6 clear this flag again.
		activity.infoDialogShowing = true;
		Audio121190.clearInfoTask(activity);
		activity.showDialog(2);
	}

	Audio121190TrackInfoListener(Audio121190 audio, AudioItem audioItem) {
		activity = audio;
		item = audioItem;
	}
}

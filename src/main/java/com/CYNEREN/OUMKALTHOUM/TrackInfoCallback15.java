/*
 * Receives the TrackInfo result for one AudioItem, fills the activity's track-info fields, removes
 * dialog 3 and shows dialog 2. Title and description always come from the item. Artist, album and
 * year come from the result, or become empty strings when the result is null.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoCallback15 implements TrackInfoListener3 {
	final Audio121168 activity;
	final AudioItem item;

	TrackInfoCallback15(Audio121168 activity, AudioItem audioItem) {
		this.activity = activity;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.activity.removeDialog(3);
		this.activity.pendingTrackItem = null;
		this.activity.trackInfoTitle = this.item.getTitle();
		if (trackInfo != null) {
			this.activity.trackInfoArtist = trackInfo.getArtist();
			this.activity.trackInfoAlbum = trackInfo.getAlbum();
			this.activity.trackInfoYear = trackInfo.getYear();
		} else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		// The shoutcast field is blanked on both paths.
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		// The scroll offset returns to 0, so a new dialog does not reuse the previous position.
		this.activity.trackInfoScrollY = 0;
		// The flag is set before currentTask is cleared, and dialog 2 is shown last.
		this.activity.showingTrackInfo = true;
		this.activity.currentTask = null;
		this.activity.showDialog(2);
	}
}

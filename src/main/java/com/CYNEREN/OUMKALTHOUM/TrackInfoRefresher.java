package com.CYNEREN.OUMKALTHOUM;

/**
 * Fills the track info fields from the item alone and shows dialog 2.
 */
final class TrackInfoRefresher implements Runnable {
	final Audio121154 activity;
	final AudioItem item;

	TrackInfoRefresher(Audio121154 audio121154, AudioItem audioItem) {
		this.activity = audio121154;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Audio121154.access$5000(this.activity);
		Audio121154.access$5300(this.activity);
		// Only title and path come from the item; the other fields are reset to empty strings.
		this.activity.trackInfoTitle = this.item.getTitle();
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoPath = this.item.getPath();
		Audio121154.access$4600(this.activity);
		// Set before showDialog(2), so the flag is true when dialog 2 is shown.
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}

/*
 * Replaces any pending track info lookup with a dialog built from the item alone: it removes
 * dialog 3, drops the lookup task and item, blanks the metadata fields, and shows dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

// Shows the track info dialog with only the title and URL
final class ShowTrackRunnable2 implements Runnable {
	final AudioItem item;
	final Audio121193 audio;

	ShowTrackRunnable2(Audio121193 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Audio121193.clearTrackInfoTask(audio);
		Audio121193.clearTrackInfoItem(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio121193.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}

/*
 * Routes callbacks for one item: metadata goes to showMetadata, error codes -1 and -3 store the
 * data string in lastBadHtml, and other codes are dropped.
 */
package com.CYNEREN.OUMKALTHOUM;

final class AudioActivity119PlaybackListener implements PlaybackListener3 {
	final Audio121119 audio;
	final AudioItem item;

	AudioActivity119PlaybackListener(final Audio121119 activity, AudioItem item) {
		audio = activity;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata result) {
		audio.showMetadata(item, result);
	}

	@Override
	public final void onError(String data, int reason) {
		switch (reason) {
			case -3:
			case -1:
				audio.lastBadHtml = data;
				break;
			default:
				break;
		}
	}
}

/*
 * Forwards stream metadata for the item to the screen and records the url for two error codes.
 */
package com.CYNEREN.OUMKALTHOUM;

// Listener for async prepareSource
final class TrackListener implements PlaybackListener3 {
	final AudioItem item;
	final Audio121193 audio;

	TrackListener(Audio121193 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata source) {
		Audio121193.postTrackInfo(audio, item, source);
	}

	@Override
	public final void onError(String url, int errorType) {
		// Only codes -1 and -3 store the url in lastErrorHtml; every other code is ignored.
		switch (errorType) {
			case -1:
				audio.lastErrorHtml = url;
				break;
			case -3:
				audio.lastErrorHtml = url;
				break;
			default:
				break;
		}
	}
}

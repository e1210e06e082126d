/*
 * Forwards metadata for one fixed item to Audio121146.showTrackInfo. For error types -3 and -1
 * only, it stores the error's url in trackInfoHtml; other error types are ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

// Receives stream metadata and playback errors for an item
final class ItemPlaybackListener implements PlaybackListener3 {

	final Audio121146 player;
	final AudioItem item;
	
	ItemPlaybackListener(Audio121146 audio121146, AudioItem ai) {
		player = audio121146;
		item = ai;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		player.showTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String url, int errorType) {
		switch (errorType) {
			case -3:
			case -1:
				player.trackInfoHtml = url;
				break;
			default: 
				break;
		}
	}
}

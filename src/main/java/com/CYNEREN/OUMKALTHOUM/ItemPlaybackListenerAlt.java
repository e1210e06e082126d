package com.CYNEREN.OUMKALTHOUM;

// Receives stream metadata and playback errors for an item
final class ItemPlaybackListenerAlt implements PlaybackListener3 {

	final Audio121147 player;
	final AudioItem item;
	
	ItemPlaybackListenerAlt(Audio121147 audio121147, AudioItem ai) {
		player = audio121147;
		item = ai;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		player.postTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String url, int errorType) {
		// Only error types -3 and -1 store the failing url in lastTrackHtml; every other type is
		// ignored.
		switch (errorType) {
			case -3:
			case -1:
				player.lastTrackHtml = url;
				break;
			default: 
				break;
		}
	}
}

/*
 * Playback callback bound to one item: metadata goes to Audio121190.onStreamResolved with that
 * item.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlaybackResultListener implements PlaybackListener3 {
	final AudioItem item;
	final Audio121190 activity;

	public final void onMetadata(StreamMetadata metadata) {
		Audio121190.onStreamResolved(activity, item, metadata);
	}

	public final void onError(String source, int code) {
		String message = "onError: " + code + " for: " + source;
		// Only codes -3 and -1 store the source in errorSource; every other code is dropped.
		switch (code)
		{
			case -3:
			case -1:
				activity.errorSource = source;
				break;
			default:
				break;
		}
	}

	PlaybackResultListener(Audio121190 audio, AudioItem audioItem) {
		activity = audio;
		item = audioItem;
	}
}

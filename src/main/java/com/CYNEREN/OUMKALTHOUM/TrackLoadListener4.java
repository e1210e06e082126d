/*
 * Listens for one AudioItem's load results. Metadata is forwarded to postTrackInfo, and error text
 * for codes -1 or -3 is stored as lastHtml.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadListener4 implements PlaybackListener3 {
	final Audio121165 activity;
	final AudioItem item;

	TrackLoadListener4(Audio121165 activity, AudioItem audioItem) {
		this.activity = activity;
		this.item = audioItem;
	}

	@Override
	public final void onError(String s, int i) {
		// Any other error code is ignored, leaving lastHtml unchanged.
		switch (i) {
		case -3:
		case -1:
			this.activity.lastHtml = s;
			break;

		default:
			break;
		}
	}

	@Override
	public final void onMetadata(StreamMetadata streamMetadata) {
		// Metadata is passed to postTrackInfo together with this listener's item.
		Audio121165.postTrackInfo(this.activity, this.item, streamMetadata);
	}
}

package com.CYNEREN.OUMKALTHOUM;

/**
 * Hands the status read from a live stream to Audio121171's track info dialog.
 */
final class TrackInfoCallback171 implements PlaybackListener3
{
	TrackInfoCallback171(Audio121171 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata)
	{
		activity.postTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String uri, int code)
	{
		// A missing or unreadable page is remembered; a failed read changes nothing.
		if ((code == StreamInfoTask.ERROR_NO_PAGE) || (code == StreamInfoTask.ERROR_BAD_PAGE))
			activity.lastBad7Html = uri;
	}

	final Audio121171 activity;
	final AudioItem item;
}

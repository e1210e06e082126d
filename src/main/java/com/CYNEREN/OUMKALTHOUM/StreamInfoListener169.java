package com.CYNEREN.OUMKALTHOUM;

/**
 * Hands the status read from a live stream to Audio121169's track info dialog.
 */
final class StreamInfoListener169 implements PlaybackListener3
{
	StreamInfoListener169(Audio121169 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata)
	{
		Audio121169.deliverTrackInfo(activity, item, metadata);
	}

	@Override
	public final void onError(String uri, int code)
	{
		// A missing or unreadable page is remembered; a failed read changes nothing.
		if ((code == StreamInfoTask.ERROR_NO_PAGE) || (code == StreamInfoTask.ERROR_BAD_PAGE))
			activity.lastHtml = uri;
	}

	final Audio121169 activity;
	final AudioItem item;
}

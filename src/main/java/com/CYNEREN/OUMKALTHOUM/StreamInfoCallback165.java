package com.CYNEREN.OUMKALTHOUM;

/**
 * Hands the status read from a live stream to Audio121165's track info dialog.
 */
final class StreamInfoCallback165 implements PlaybackListener3
{
	StreamInfoCallback165(Audio121165 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata)
	{
		Audio121165.postTrackInfo(activity, item, metadata);
	}

	@Override
	public final void onError(String uri, int code)
	{
		// A missing or unreadable page is remembered; a failed read changes nothing.
		if ((code == StreamInfoTask.ERROR_NO_PAGE) || (code == StreamInfoTask.ERROR_BAD_PAGE))
			activity.lastHtml = uri;
	}

	final Audio121165 activity;
	final AudioItem item;
}

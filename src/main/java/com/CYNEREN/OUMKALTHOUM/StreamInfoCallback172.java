package com.CYNEREN.OUMKALTHOUM;

/**
 * Hands the status read from a live stream to Audio121172's track info dialog.
 */
final class StreamInfoCallback172 implements PlaybackListener3
{
	StreamInfoCallback172(Audio121172 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata)
	{
		activity.updateTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String uri, int code)
	{
		// A missing or unreadable page is remembered; a failed read changes nothing.
		if ((code == StreamInfoTask.ERROR_NO_PAGE) || (code == StreamInfoTask.ERROR_BAD_PAGE))
			activity.lastBadHtml = uri;
	}

	final Audio121172 activity;
	final AudioItem item;
}

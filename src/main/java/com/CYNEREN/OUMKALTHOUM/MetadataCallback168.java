package com.CYNEREN.OUMKALTHOUM;

/**
 * Hands the status read from a live stream to Audio121168's track info dialog.
 */
final class MetadataCallback168 implements PlaybackListener3
{
	MetadataCallback168(Audio121168 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata)
	{
		activity.showMetadata(item, metadata);
	}

	@Override
	public final void onError(String uri, int code)
	{
		// A missing or unreadable page is remembered; a failed read changes nothing.
		if ((code == StreamInfoTask.ERROR_NO_PAGE) || (code == StreamInfoTask.ERROR_BAD_PAGE))
			activity.lastErrorHtml = uri;
	}

	final Audio121168 activity;
	final AudioItem item;
}

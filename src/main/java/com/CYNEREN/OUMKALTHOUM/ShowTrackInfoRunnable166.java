package com.CYNEREN.OUMKALTHOUM;

/**
 * Fills the track info of Audio121166 from the item and its stream metadata and shows dialog 2.
 */
final class ShowTrackInfoRunnable166 implements Runnable
{
	ShowTrackInfoRunnable166(Audio121166 activity, AudioItem item, StreamMetadata metadata)
	{
		this.activity = activity;
		this.item = item;
		this.metadata = metadata;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.setTrackInfo(item, metadata);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	final Audio121166 activity;
	final AudioItem item;
	final StreamMetadata metadata;
}

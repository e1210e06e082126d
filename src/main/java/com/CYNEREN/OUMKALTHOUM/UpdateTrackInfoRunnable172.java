package com.CYNEREN.OUMKALTHOUM;

/**
 * Fills the track info of Audio121172 from the item and its stream metadata and shows dialog 2.
 */
final class UpdateTrackInfoRunnable172 implements Runnable
{
	UpdateTrackInfoRunnable172(Audio121172 activity, AudioItem item, StreamMetadata metadata)
	{
		this.activity = activity;
		this.item = item;
		this.metadata = metadata;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.applyTrackMetadata(item, metadata);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	final Audio121172 activity;
	final AudioItem item;
	final StreamMetadata metadata;
}

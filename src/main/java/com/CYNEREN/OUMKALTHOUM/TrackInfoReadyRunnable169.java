package com.CYNEREN.OUMKALTHOUM;

/**
 * Fills the track info of Audio121169 from the item and its stream metadata and shows dialog 2.
 */
final class TrackInfoReadyRunnable169 implements Runnable
{
	TrackInfoReadyRunnable169(Audio121169 activity, AudioItem item, StreamMetadata metadata)
	{
		this.activity = activity;
		this.item = item;
		this.metadata = metadata;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audio121169.updateTrackInfo(activity, item, metadata);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	final Audio121169 activity;
	final AudioItem item;
	final StreamMetadata metadata;
}

package com.CYNEREN.OUMKALTHOUM;

final class PlayTrackRunnable6 implements Runnable
{
	final AudioItem								item;

	final StreamMetadata					info;

	final Audio121143 activity;

	PlayTrackRunnable6(final Audio121143 audio121143, final AudioItem audioItem, final StreamMetadata streamInfo)
	{
		activity 	= audio121143;
		item 		= audioItem;
		info 		= streamInfo;
	}

	/**
	 * Replaces dialog 3 with dialog 2, filled from the item and its stream metadata, then passes
	 * the item's url to access$4100.
	 */
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audio121143.access$3200(activity, item, info);
		Audio121143.access$4600(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Audio121143.access$4100(activity, item.getUrl());
	}
}

package com.CYNEREN.OUMKALTHOUM;

final class PlayTrackRunnable6 implements Runnable
{
	final AudioItem								item;

	final StreamMetadata					info;

	final Audio121169 activity;

	PlayTrackRunnable6(final Audio121169 audio121169, final AudioItem audioItem, final StreamMetadata streamInfo)
	{
		activity 	= audio121169;
		item 		= audioItem;
		info 		= streamInfo;
	}

	/**
	 * Replaces dialog 3 with dialog 2, filled from the item and its stream metadata, then passes
	 * the item's URI to isNewHtml.
	 */
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audio121169.updateTrackInfo(activity, item, info);
		Audio121169.resetScrollY(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Audio121169.isNewHtml(activity, item.getUri());
	}
}

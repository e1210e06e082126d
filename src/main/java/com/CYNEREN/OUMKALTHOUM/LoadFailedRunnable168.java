package com.CYNEREN.OUMKALTHOUM;

/**
 * Opens the track info dialog of Audio121168 without a lookup result, with the item's title and
 * description only; the other fields are emptied so values of an earlier item don't show.
 */
final class LoadFailedRunnable168 implements Runnable
{
	LoadFailedRunnable168(Audio121168 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.pendingTrackItem = null;
		activity.currentTask = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	final Audio121168 activity;
	final AudioItem item;
}

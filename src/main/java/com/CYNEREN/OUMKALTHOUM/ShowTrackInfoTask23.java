package com.CYNEREN.OUMKALTHOUM;

final class ShowTrackInfoTask23 implements Runnable
{
	final Audio121169 activity;
	final AudioItem item;

	ShowTrackInfoTask23(final Audio121169 audio121169, final AudioItem audioItem)
	{
		activity = audio121169;
		item = audioItem;
	}

	/**
	 * Opens dialog 2 with only title and description; every tag field is blank.
	 * clearInfoTask runs before the fields are set.
	 */
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audio121169.clearPendingItem(activity);
		Audio121169.clearInfoTask(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio121169.resetScrollY(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}

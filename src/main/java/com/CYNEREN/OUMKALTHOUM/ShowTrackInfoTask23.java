package com.CYNEREN.OUMKALTHOUM;

final class ShowTrackInfoTask23 implements Runnable
{
	final Audio121143 activity;
	final AudioItem item;

	ShowTrackInfoTask23(final Audio121143 audio121143, final AudioItem audioItem)
	{
		activity = audio121143;
		item = audioItem;
	}

	/**
	 * Opens dialog 2 with only title and path; every tag field is blank. access$5300 runs before
	 * the fields are set.
	 */
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audio121143.access$5000(activity);
		Audio121143.access$5300(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoPath = item.getPath();
		Audio121143.access$4600(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}

/*
 * Receives fetched tag info for one item and opens dialog 2 in place of dialog 3. Title and
 * description come from the item; artist, album and year come from the info, or are blank when it
 * is null. The pending item is cleared first, and the info task just before showDialog.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoCallback22 implements TrackInfoListener3
{
	final Audio121169 activity;
	
	final AudioItem								item;

	TrackInfoCallback22(final Audio121169 audio121169, final AudioItem audioItem)
	{
		activity 	= audio121169;
		item 		= audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		activity.removeDialog(3);
		Audio121169.clearPendingItem(activity);
		activity.trackInfoTitle = item.getTitle();
		if (info != null)
		{
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio121169.resetScrollY(activity);
		activity.showingTrackInfo = true;
		Audio121169.clearInfoTask(activity);
		activity.showDialog(2);
	}
}

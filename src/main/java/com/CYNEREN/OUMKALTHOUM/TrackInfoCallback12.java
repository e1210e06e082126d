package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoCallback12 implements TrackInfoListener3
{
    final Audio121142 activity;

    final AudioItem	 item;

    TrackInfoCallback12(final Audio121142 audio121142, final AudioItem audioItem)
    {
        activity = audio121142;
        item = audioItem;
    }

    /**
     * Closes dialog 3 and opens dialog 2. A null TrackInfo still opens it, with blank artist,
     * album and year.
     */
    @Override
    public final void onTrackInfo(TrackInfo par1)
    {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        if (par1 != null)
        {
            activity.trackInfoArtist = par1.getArtist();
            activity.trackInfoAlbum = par1.getAlbum();
            activity.trackInfoYear = par1.getYear();
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The Shoutcast field is always blank on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrackItem = null;
        activity.showDialog(2);
    }
}

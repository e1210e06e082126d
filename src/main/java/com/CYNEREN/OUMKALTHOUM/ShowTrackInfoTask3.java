package com.CYNEREN.OUMKALTHOUM;

final class ShowTrackInfoTask3 implements Runnable
{
    final Audio121142 activity;
    final AudioItem	  item;

    ShowTrackInfoTask3(final Audio121142 audio121142, final AudioItem audioItem)
    {
        activity = audio121142;
        item = audioItem;
    }

    /**
     * Opens dialog 2 with only title and description; every tag field is blank. Here pendingTrackItem is cleared
     * before the fields are set.
     */
    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.pendingTrackItem = null;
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
}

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
     * Opens dialog 2 with only title and path; every tag field is blank. Here access$5300 runs
     * before the fields are set.
     */
    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audio121142.access$5000(activity);
        Audio121142.access$5300(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoPath = item.getPath();
        Audio121142.access$4600(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}

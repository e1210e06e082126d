/*
 * Receives fetched tag info for one item and opens dialog 2 in place of dialog 3. The activity's
 * track-info fields are filled from the item and the info. A null info leaves artist, album and
 * year empty, the shoutcast field is always empty, and the scroll position resets to 0. Both
 * trackInfoTask and pendingTrackItem are cleared before the dialog is shown.
 */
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

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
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
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrackItem = null;
        activity.showDialog(2);
    }
}

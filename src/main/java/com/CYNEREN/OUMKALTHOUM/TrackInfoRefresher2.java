/*
 * Shows dialog 2 for an item without fetched details. It closes dialog 3, clears the pending task
 * and item, takes title and description from the item, blanks artist, album, year and shoutcast,
 * and resets the scroll before setting showingTrackInfo.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoRefresher2
    implements Runnable
{

    TrackInfoRefresher2(Audio121164 audio121164, AudioItem audioitem)
    {
        audio = audio121164;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio121164 audio;
    final AudioItem item;
}

/*
 * Receives a TrackInfo for one item, closes dialog 3, fills the activity's track-info fields and
 * shows dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoCallback17
    implements TrackInfoListener3
{

    TrackInfoCallback17(Audio121164 audio121164, AudioItem audioitem)
    {
        audio = audio121164;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        // A null TrackInfo leaves artist, album and year as empty strings. Title and description
        // are taken from the item in both cases.
        if (trackinfo != null)
        {
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Scroll restarts at the top. Clearing trackInfoTask means the task-cancel listener does
        // nothing afterwards.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }

    final Audio121164 audio;
    final AudioItem item;
}

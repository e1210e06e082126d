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
        // Dialog 3 is removed before dialog 2 is shown at the end.
        audio.removeDialog(3);
        Audio121164.access$5000(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null track info sets artist, album and year to empty strings, not null.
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
        audio.trackInfoPath = item.getPath();
        Audio121164.access$4600(audio);
        // Set before showDialog(2); the cancel and click listeners reset it to false.
        audio.showingTrackInfo = true;
        Audio121164.access$5300(audio);
        audio.showDialog(2);
    }

    final Audio121164 audio;
    final AudioItem item;
}

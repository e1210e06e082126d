/*
 * Receives the TrackInfo looked up for one item, fills the activity's track-info fields from it
 * and from the item, and shows dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoListener2
 implements TrackInfoListener3
{
    final Audio121185 audio;
    final AudioItem item;
    
    TrackInfoListener2(Audio121185 audio1, AudioItem audioitem)
    {
        this.audio = audio1;
        this.item = audioitem;
    }
    
    @Override
	public final void onTrackInfo(TrackInfo trackinfo)
    {
    	// Dialog 3 and the load task are cleared before any field changes, while the track-info
    	// item is cleared only just before dialog 2 is shown.
    	audio.removeDialog(3);
        Audio121185.clearLoadTask(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null trackinfo leaves artist, album and year blank. Title and description always come
        // from the item.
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
        // The Shoutcast field is always blanked here, so no earlier value carries over into this
        // dialog.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio121185.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        Audio121185.clearTrackInfoItem(audio);
        audio.showDialog(2);
    }
}

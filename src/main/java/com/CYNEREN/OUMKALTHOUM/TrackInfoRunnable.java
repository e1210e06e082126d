/*
 * Shows track info built from the item alone: it clears dialog 3, the load task and the track-info
 * item, takes title and description from the item, blanks artist, album, year and Shoutcast, and
 * shows dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoRunnable implements Runnable
{
    final Audio121185 audio;
    final AudioItem item;
    
    TrackInfoRunnable(Audio121185 audio1, AudioItem audioitem)
    {
        this.audio = audio1;
        this.item = audioitem;
    }
    
    @Override
	public final void run()
    {
    	audio.removeDialog(3);
        Audio121185.clearLoadTask(audio);
        Audio121185.clearTrackInfoItem(audio);
        // These are the same fields TrackInfoListener2 fills for a null TrackInfo, except that
        // here the item is cleared before the fields are filled rather than after.
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio121185.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}

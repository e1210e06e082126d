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
    	// The progress dialog and the task reference are cleared before info dialog 2 is shown.
    	audio.removeDialog(3);
        audio.clearInfoTask();
        audio.infoTitle = item.getTitle();
        // A null trackinfo leaves artist, album and genre blank. Title and description always come
        // from the item.
        if (trackinfo != null)
        {
            audio.infoArtist = trackinfo.getArtist();
            audio.infoAlbum = trackinfo.getAlbum();
            audio.infoGenre = trackinfo.getGenre();
        } else
        {
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoGenre = "";
        }
        audio.infoComment = "";
        audio.infoDescription = item.getDescription();
        audio.fillInfoDialog();
        audio.infoDialogVisible = true;
        audio.hideInfoProgress();
        audio.showDialog(2);
    }
}

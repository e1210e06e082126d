package com.CYNEREN.OUMKALTHOUM;

/**
 * Shows the info dialog with only the item's title and description; every other field is blank.
 */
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
        audio.clearInfoTask();
        audio.hideInfoProgress();
        audio.infoTitle = item.getTitle();
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoGenre = "";
        audio.infoComment = "";
        audio.infoDescription = item.getDescription();
        audio.fillInfoDialog();
        audio.infoDialogVisible = true;
        audio.showDialog(2);
    }
}

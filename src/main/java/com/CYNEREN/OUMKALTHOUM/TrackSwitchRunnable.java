/*
 * Shows the info dialog for a track without any looked-up metadata. It tears down dialog 3, the
 * timeout and the pending task, and takes the title and description from the track. Artist, album,
 * genre and comment are set to empty, the info text is rebuilt, and dialog 2 is opened.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackSwitchRunnable
  implements Runnable
{
  final Audio121157 activity;
  final AudioItem track;
  
  TrackSwitchRunnable(Audio121157 paramAudio121157, AudioItem paramAudioItem)
  {
    this.activity = paramAudio121157;
    this.track = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.cancelTrackInfoTimeout();
    this.activity.clearTrackInfoTask();
    this.activity.infoTitle = this.track.getTitle();
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    this.activity.infoDescription = this.track.getDescription();
    this.activity.buildTrackInfoText();
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}

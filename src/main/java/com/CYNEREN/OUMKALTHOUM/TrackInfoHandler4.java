/*
 * Takes the track-info result for one track and fills the activity's info fields. Title and
 * description always come from the track, artist, album and genre come from the result, and the
 * comment is always blank. It then builds the info text, clears the pending task and timeout,
 * marks the info as showing and swaps dialog 3 for dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoHandler4
  implements TrackInfoListener3
{
  final Audio121157 activity;
  final AudioItem track;
  
  TrackInfoHandler4(Audio121157 paramAudio121157, AudioItem paramAudioItem)
  {
    this.activity = paramAudio121157;
    this.track = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.activity.removeDialog(3);
    this.activity.cancelTrackInfoTimeout();
    this.activity.infoTitle = this.track.getTitle();
    // A null result still opens the dialog, with artist, album and genre set to empty strings.
    if (paramTrackInfo != null)
    {
      this.activity.infoArtist = paramTrackInfo.getArtist();
      this.activity.infoAlbum = paramTrackInfo.getAlbum();
      this.activity.infoGenre = paramTrackInfo.getGenre();
    }
    else
    {
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoGenre = "";
    }
    this.activity.infoComment = "";
    this.activity.infoDescription = this.track.getDescription();
    this.activity.buildTrackInfoText();
    this.activity.showingTrackInfo = true;
    this.activity.clearTrackInfoTask();
    this.activity.showDialog(2);
  }
}

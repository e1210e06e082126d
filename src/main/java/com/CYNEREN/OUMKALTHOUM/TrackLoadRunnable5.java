package com.CYNEREN.OUMKALTHOUM;

/**
 * Shows the stream metadata already known, then starts a fetch for fuller track info.
 */
final class TrackLoadRunnable5
  implements Runnable
{
  final Audio121157 activity;
  final AudioItem track;
  final StreamMetadata callback;
  
  TrackLoadRunnable5(Audio121157 paramAudio121157, AudioItem paramAudioItem, StreamMetadata paramStreamMetadata)
  {
    this.activity = paramAudio121157;
    this.track = paramAudioItem;
    this.callback = paramStreamMetadata;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.showStreamMetadata(this.track, this.callback);
    // The text is built before showDialog(2) so the dialog opens with current content.
    this.activity.buildTrackInfoText();
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
    this.activity.fetchTrackInfo(this.track.getUrl());
  }
}

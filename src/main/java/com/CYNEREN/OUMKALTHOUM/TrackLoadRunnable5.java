package com.CYNEREN.OUMKALTHOUM;

/**
 * Shows the stream metadata already known, then checks the item's URI against the last bad page.
 */
final class TrackLoadRunnable5
  implements Runnable
{
  final Audio121172 activity;
  final AudioItem track;
  final StreamMetadata callback;
  
  TrackLoadRunnable5(Audio121172 paramAudio121172, AudioItem paramAudioItem, StreamMetadata paramStreamMetadata)
  {
    this.activity = paramAudio121172;
    this.track = paramAudioItem;
    this.callback = paramStreamMetadata;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.applyTrackMetadata(this.track, this.callback);
    // The text is built before showDialog(2) so the dialog opens with current content.
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
    this.activity.isNewHtml(this.track.getUri());
  }
}

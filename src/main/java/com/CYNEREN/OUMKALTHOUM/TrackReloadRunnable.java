/*
 * Swaps dialog 3 for dialog 2 after storing the track and its metadata with setTrackInfo. On the
 * way it resets the info scroll to 0 and sets showingTrackInfo. It finishes by calling
 * isDifferentFromLastHtml on the track's URI.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackReloadRunnable
  implements Runnable
{
  final Audio121158 activity;
  final AudioItem track;
  final StreamMetadata callback;
  
  TrackReloadRunnable(Audio121158 activity, AudioItem track, StreamMetadata metadata)
  {
    this.activity = activity;
    this.track = track;
    this.callback = metadata;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.setTrackInfo(this.track, this.callback);
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
    this.activity.isDifferentFromLastHtml(this.track.getUri());
  }
}

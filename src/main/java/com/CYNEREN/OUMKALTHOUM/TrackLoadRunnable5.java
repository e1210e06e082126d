/*
 * Once metadata for one track is available, it removes dialog 3 and passes the track and metadata
 * to setTrackInfo. It resets the info scroll, marks the info as showing, opens dialog 2, and
 * finally calls isNewTrack with the track's URI.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadRunnable5
  implements Runnable
{
  final Audio121175 activity;
  final AudioItem track;
  final StreamMetadata callback;
  
  TrackLoadRunnable5(Audio121175 activity, AudioItem track, StreamMetadata metadata)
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
    // Resetting to 0 makes the freshly opened dialog start at the top.
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
    this.activity.isNewTrack(this.track.getUri());
  }
}

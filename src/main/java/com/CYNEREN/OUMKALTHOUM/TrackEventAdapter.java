package com.CYNEREN.OUMKALTHOUM;

/**
 * Playback callbacks for one track, forwarding metadata and recording failing stream URLs.
 */
final class TrackEventAdapter
  implements PlaybackListener3
{
  final Audio121175 activity;
  final AudioItem track;
  
  TrackEventAdapter(Audio121175 activity, AudioItem track)
  {
    this.activity = activity;
    this.track = track;
  }
  
  @Override
  public final void onMetadata(StreamMetadata metadata)
  {
    this.activity.postTrackInfo(this.track, metadata);
  }
  
  @Override
  public final void onError(String uri, int code)
  {
    // Only codes -3 and -1 record the URL in lastBad7Html. All other codes are ignored.
    switch (code)
    {
    case -3: 
    case -1: 
      this.activity.lastBad7Html = uri;
      break;
    default: 
      break;
    }
  }
}

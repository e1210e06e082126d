package com.CYNEREN.OUMKALTHOUM;

/**
 * Playback callbacks for one track, forwarding metadata and recording failing stream URLs.
 */
final class TrackEventAdapter
  implements PlaybackListener3
{
  final Audio121175 activity;
  final AudioItem track;
  
  TrackEventAdapter(Audio121175 paramAudio121175, AudioItem paramAudioItem)
  {
    this.activity = paramAudio121175;
    this.track = paramAudioItem;
  }
  
  @Override
  public final void onMetadata(StreamMetadata paramStreamMetadata)
  {
    this.activity.postTrackInfo(this.track, paramStreamMetadata);
  }
  
  @Override
  public final void onError(String paramString, int paramInt)
  {
    String str = "onError: " + paramInt + " for: " + paramString;
    // Only codes -3 and -1 record the URL in lastBad7Html. All other codes are ignored.
    switch (paramInt)
    {
    case -3: 
    case -1: 
      this.activity.lastBad7Html = paramString;
      break;
    default: 
      break;
    }
  }
}

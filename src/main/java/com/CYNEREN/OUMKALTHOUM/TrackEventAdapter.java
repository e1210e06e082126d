package com.CYNEREN.OUMKALTHOUM;

/**
 * Playback callbacks for one track, forwarding metadata and recording failing stream URLs.
 */
final class TrackEventAdapter
  implements PlaybackListener3
{
  final Audio121157 activity;
  final AudioItem track;
  
  TrackEventAdapter(Audio121157 paramAudio121157, AudioItem paramAudioItem)
  {
    this.activity = paramAudio121157;
    this.track = paramAudioItem;
  }
  
  @Override
  public final void onMetadata(StreamMetadata paramStreamMetadata)
  {
    this.activity.handleStreamMetadata(this.track, paramStreamMetadata);
  }
  
  @Override
  public final void onError(String paramString, int paramInt)
  {
    String str = "onError: " + paramInt + " for: " + paramString;
    // Only codes -3 and -1 record the URL in failedStreamUrl. All other codes are ignored.
    switch (paramInt)
    {
    case -3: 
    case -1: 
      this.activity.failedStreamUrl = paramString;
      break;
    default: 
      break;
    }
  }
}

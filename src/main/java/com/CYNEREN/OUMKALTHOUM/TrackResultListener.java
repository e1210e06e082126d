/*
 * Forwards stream metadata for its item to postTrackInfo. On error codes -3 or -1 it records the
 * failing URL in lastBadHtml, and any other code is ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackResultListener
  implements PlaybackListener3
{
  final Audio121130 activity;
  final AudioItem item;

  TrackResultListener(Audio121130 audio, AudioItem item_)
  {
    this.activity = audio;
    this.item = item_;
  }

  @Override
  public final void onMetadata(StreamMetadata info)
  {
    activity.postTrackInfo(item, info);
  }

  @Override
  public final void onError(String url, int i)
  {
    switch (i)
    {
    case -3:
    case -1:
      activity.lastBadHtml = url;
      break;
    default:
      break;
    }
  }
}

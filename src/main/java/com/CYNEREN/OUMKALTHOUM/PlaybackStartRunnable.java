/*
 * Posted with an item and its stream metadata. It removes dialog 3, hands both to applyTrackInfo,
 * resets the scroll position, sets showingTrackInfo and shows dialog 2, then calls isCached with
 * the item's URI.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlaybackStartRunnable
  implements Runnable
{
  final Audio121130 activity;
  final AudioItem item;
  final StreamMetadata info;

  PlaybackStartRunnable(Audio121130 audio, AudioItem item_, StreamMetadata info_)
  {
    this.activity = audio;
    this.item = item_;
    this.info = info_;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(3);

    activity.applyTrackInfo(item, info);
    activity.trackInfoScrollY = 0;

    activity.showingTrackInfo = true;
    activity.showDialog(2);
    activity.isCached(item.getUri());
  }
}

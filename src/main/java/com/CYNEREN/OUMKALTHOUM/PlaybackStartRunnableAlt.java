/*
 * Runs the same sequence for Audio121133 through its access helpers. It removes dialog 3, passes
 * the item and metadata to access$3200, calls access$4600, sets showingTrackInfo, shows dialog 2,
 * and finally passes the item's URL to access$4100.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlaybackStartRunnableAlt
  implements Runnable
{
  final Audio121133 activity;
  final AudioItem item;
  final StreamMetadata info;

  PlaybackStartRunnableAlt(Audio121133 audio, AudioItem item_, StreamMetadata info_)
  {
    this.activity = audio;
    this.item = item_;
    this.info = info_;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(3);

    Audio121133.access$3200(activity, item, info);
    Audio121133.access$4600(activity);

    activity.showingTrackInfo = true;
    activity.showDialog(2);
    Audio121133.access$4100(activity, item.getUrl());
  }
}

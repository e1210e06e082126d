/*
 * Shows dialog 2 using only the item's title and description. It removes dialog 3, clears the
 * pending task and item, empties the artist, album, year and shoutcast fields and resets the
 * scroll position, matching the null-info path of TrackInfoCallback11.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoRunnable5
  implements Runnable
{
  final Audio121130 activity;
  final AudioItem item;

  TrackInfoRunnable5(Audio121130 audio, AudioItem item_)
  {
    this.activity = audio;
    this.item = item_;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(3);
    activity.trackInfoTask = null;
    activity.gettingTrackInfoItem = null;
    activity.trackInfoTitle = item.getTitle();
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    activity.trackInfoScrollY = 0;

    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}

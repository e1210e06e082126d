/*
 * Receives fetched track info for an item. It removes dialog 3, forgets the task and the item
 * being fetched, fills the activity's track-info fields and shows dialog 2 with showingTrackInfo
 * set.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoCallback11 implements TrackInfoListener3 {
  final Audio121130 activity;
  final AudioItem item;

  TrackInfoCallback11(Audio121130 audio, AudioItem item_) {
    activity = audio;
    item = item_;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    activity.removeDialog(3);

    activity.trackInfoTask = null;

    activity.trackInfoTitle = item.getTitle();
    // With a null result, artist, album and year become empty strings, while the title and
    // description still come from the item.
    if (info != null)
    {
      activity.trackInfoArtist = info.getArtist();
      activity.trackInfoAlbum = info.getAlbum();
      activity.trackInfoYear = info.getYear();
    }
    else
    {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }

    // The shoutcast field is emptied on both paths, and the scroll position restarts at the top.
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    activity.trackInfoScrollY = 0;

    activity.showingTrackInfo = true;
    activity.gettingTrackInfoItem = null;
    activity.showDialog(2);
  }
}

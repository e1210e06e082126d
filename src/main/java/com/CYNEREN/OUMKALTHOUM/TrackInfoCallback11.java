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

    Audio121130.access$5000(activity);

    // Title and extra text always come from the item, never from info.
    activity.trackInfoTitle = item.getTitle();
    // A null info still opens the dialog, with artist, album and year set to empty strings rather
    // than null.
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

    // The shoutcast field is always cleared here.
    activity.trackInfoShoutcast = "";
    activity.trackInfoExtra = item.getDescription();
    Audio121130.access$4600(activity);

    activity.showingTrackInfo = true;
    Audio121130.access$5300(activity);
    activity.showDialog(2);
  }
}

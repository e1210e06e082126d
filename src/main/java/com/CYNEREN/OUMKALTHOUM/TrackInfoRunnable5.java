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
    // Opens the dialog with only the item's title and description. Every other field is blanked so
    // values from an earlier track do not show.
    activity.removeDialog(3);
    Audio121130.access$5000(activity);
    Audio121130.access$5300(activity);
    activity.trackInfoTitle = item.getTitle();
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoExtra = item.getDescription();
    Audio121130.access$4600(activity);

    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}

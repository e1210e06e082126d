package com.CYNEREN.OUMKALTHOUM;

/**
 * Opens the track info dialog with only title and URL, leaving the other fields empty.
 */
final class AltShowTrackInfoRunnable implements Runnable {
  final Audio121156 activity;
  final AudioItem item;

  AltShowTrackInfoRunnable(Audio121156 audio1156, AudioItem audioitem) {
    activity = audio1156;
    item = audioitem;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    Audio121156.clearTrackInfo(activity);
    // updateTrackInfoDisplay runs before the fields below are assigned.
    Audio121156.updateTrackInfoDisplay(activity);
    activity.mTrackInfoTitle = item.getTitle();
    activity.mTrackInfoArtist = "";
    activity.mTrackInfoAlbum = "";
    activity.mTrackInfoYear = "";
    activity.mTrackInfoShoutcast = "";
    activity.mTrackInfoUrl = item.getUrl();
    Audio121156.refreshTrackInfoFields(activity);
    activity.mShowingTrackInfo = true;
    activity.showDialog(2);
  }
}

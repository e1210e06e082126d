package com.CYNEREN.OUMKALTHOUM;

/**
 * Opens the track info dialog with only title and description, leaving the other fields empty.
 */
final class AltShowTrackInfoRunnable implements Runnable {
  final Audio121168 activity;
  final AudioItem item;

  AltShowTrackInfoRunnable(Audio121168 audio121168, AudioItem audioitem) {
    activity = audio121168;
    item = audioitem;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    activity.pendingTrackItem = null;
    // currentTask is cleared before the fields below are assigned.
    activity.currentTask = null;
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

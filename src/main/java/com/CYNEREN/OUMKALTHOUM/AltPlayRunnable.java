package com.CYNEREN.OUMKALTHOUM;

/**
 * Opens the track info dialog with the stream metadata applied, then checks the item's URI against the last bad page.
 */
final class AltPlayRunnable implements Runnable {
  final Audio121172 activity;
  final AudioItem item;
  final StreamMetadata result;

  AltPlayRunnable(Audio121172 audio121172, AudioItem audioitem, StreamMetadata streammetadata) {
    activity = audio121172;
    item = audioitem;
    result = streammetadata;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    activity.applyTrackMetadata(item, result);
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.showDialog(2);
    // The check runs only after the dialog is shown.
    activity.isNewHtml(item.getUri());
  }
}

package com.CYNEREN.OUMKALTHOUM;

/**
 * Opens the track info dialog with the stream metadata applied, then starts loading the item.
 */
final class AltPlayRunnable implements Runnable {
  final Audio121156 activity;
  final AudioItem item;
  final StreamMetadata result;

  AltPlayRunnable(Audio121156 audio1156, AudioItem audioitem, StreamMetadata streammetadata) {
    activity = audio1156;
    item = audioitem;
    result = streammetadata;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    Audio121156.applyStreamMetadata(activity, item, result);
    Audio121156.refreshTrackInfoFields(activity);
    activity.mShowingTrackInfo = true;
    activity.showDialog(2);
    // Loading begins only after the dialog is shown.
    Audio121156.startLoadingTrack(activity, item.getId());
  }
}

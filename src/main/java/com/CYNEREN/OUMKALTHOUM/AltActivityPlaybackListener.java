package com.CYNEREN.OUMKALTHOUM;

/**
 * Passes loader results for a single item back to the activity.
 */
final class AltActivityPlaybackListener implements PlaybackListener3 {
  final Audio121156 activity;
  final AudioItem item;

  AltActivityPlaybackListener(Audio121156 audio1156, AudioItem audioitem) {
    activity = audio1156;
    item = audioitem;
  }

  @Override
  public final void onMetadata(StreamMetadata streammetadata) {
    Audio121156.startTrackInfoLoad(activity, item, streammetadata);
  }

  @Override
  public final void onError(String s, int i) {
    String message = "onError: " + i + " for: " + s;
    // Only codes -3 and -1 store s in mLastHtml. Every other code is ignored.
    switch (i) {
      case -3:
      case -1: 
        activity.mLastHtml = s;
        break;
    }
  }
}

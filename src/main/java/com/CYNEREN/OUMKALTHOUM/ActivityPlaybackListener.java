/*
 * Relays playback callbacks for one AudioItem to an Audio121155: stream metadata goes with the
 * item to loadTrackInfo, and some error text is kept in mLastHtml.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ActivityPlaybackListener implements PlaybackListener3 {
  final Audio121155 activity;
  final AudioItem item;

  ActivityPlaybackListener(Audio121155 audio1155, AudioItem audioitem) {
    activity = audio1155;
    item = audioitem;
  }

  @Override
  public final void onMetadata(StreamMetadata streammetadata) {
    Audio121155.loadTrackInfo(activity, item, streammetadata);
  }

  @Override
  public final void onError(String s, int i) {
    // Only codes -3 and -1 store the text; any other code leaves mLastHtml unchanged.
    switch (i) {
      case -3:
      case -1: 
        activity.mLastHtml = s;
        break;
    }
  }
}

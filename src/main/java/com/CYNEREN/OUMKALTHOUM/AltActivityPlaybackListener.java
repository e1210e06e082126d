/*
 * Relays playback callbacks for one AudioItem to an Audio121171: metadata is passed with the item
 * to postTrackInfo, and some error text is stored.
 */
package com.CYNEREN.OUMKALTHOUM;

final class AltActivityPlaybackListener implements PlaybackListener3 {
  final Audio121171 activity;
  final AudioItem item;

  AltActivityPlaybackListener(Audio121171 audio121171, AudioItem audioitem) {
    activity = audio121171;
    item = audioitem;
  }

  @Override
  public final void onMetadata(StreamMetadata streammetadata) {
    // The item captured at construction is paired with every metadata callback, so one listener
    // serves one item only.
    activity.postTrackInfo(item, streammetadata);
  }

  @Override
  public final void onError(String s, int i) {
    // Only codes -3 and -1 store s in lastBad7Html. Every other code is ignored.
    switch (i) {
      case -3:
      case -1: 
        activity.lastBad7Html = s;
        break;
    }
  }
}

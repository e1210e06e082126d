/*
 * Closes dialog 3 and shows a long toast built from the unable_to_get_track_info string resource.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackInfoErrorRunnable15 implements Runnable {
  final Audio121155 activity;

  TrackInfoErrorRunnable15(Audio121155 audio1155) {
    activity = audio1155;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    // Dialog 3 is removed first.
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}

/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string. trackInfoTask
 * and the fetched item are left as they were.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackInfoErrorRunnable10 implements Runnable {
  final Audio121130 activity;

  TrackInfoErrorRunnable10(Audio121130 audio) {
    activity = audio;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}

/*
 * Removes dialog 3, then shows the unable_to_get_track_info string as a toast of length 1, which
 * is Toast.LENGTH_LONG.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackErrorToastRunnable
  implements Runnable
{
  final Audio121157 activity;
  
  TrackErrorToastRunnable(Audio121157 paramAudio121157)
  {
    this.activity = paramAudio121157;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
  }
}

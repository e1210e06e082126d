/*
 * Performs one blink step on the Audio121172 current-time view: it shows or hides the view
 * according to blinkVisible, then flips the flag for the next run.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class AltBlinkRunnable implements Runnable {
  final Audio121172 activity;

  AltBlinkRunnable(Audio121172 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    // While timeCurrent is null nothing happens, and the flag is not flipped either.
    if (activity.timeCurrent != null) {
      if (activity.blinkVisible) {
        activity.timeCurrent.setVisibility(View.VISIBLE);
      } else {
        activity.timeCurrent.setVisibility(View.INVISIBLE);
      }
      boolean flag;
      if (!activity.blinkVisible)
        flag = true;
      else
        flag = false;
      activity.blinkVisible = flag;
    }
  }
}

/*
 * Performs one blink step on the Audio121155 current-time view: it shows or hides the view
 * according to blinkVisible, then flips the flag for the next run.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnable20 implements Runnable {
  final Audio121155 activity;

  BlinkRunnable20(Audio121155 audio1155) {
    activity = audio1155;
  }

  @Override
  public final void run() {
    // While mTimeCurrentView is null nothing happens, and the flag is not flipped either.
    if (activity.mTimeCurrentView != null) {
      if (activity.blinkVisible) {
        activity.mTimeCurrentView.setVisibility(View.VISIBLE);
      } else {
        activity.mTimeCurrentView.setVisibility(View.INVISIBLE);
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

/*
 * Toggles the visibility of the activity's current-time view on each run, using trackInfoLoading
 * as the phase flag and inverting it afterwards, so successive runs alternate visible and
 * invisible; nothing happens while the view is null.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnableAlt3 implements Runnable {
  final Audio121133 activity;

  BlinkRunnableAlt3(Audio121133 audio) {
    activity = audio;
  }

  @Override
  public final void run() {
    if (activity.timeCurrentView != null)
    {
      if (activity.trackInfoLoading) {
        activity.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        activity.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      activity.trackInfoLoading = (!activity.trackInfoLoading);
    }
  }
}

package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnable14 implements Runnable {
  final Audio121130 activity;

  BlinkRunnable14(Audio121130 audio) {
    activity = audio;
  }

  @Override
  public final void run() {
    // Each run flips the view's visibility and toggles blinkVisible. Nothing changes while the
    // view is null.
    if (activity.timeCurrentView != null)
    {
      if (activity.blinkVisible) {
        activity.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        activity.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      activity.blinkVisible = (!activity.blinkVisible);
    }
  }
}

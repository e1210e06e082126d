package com.CYNEREN.OUMKALTHOUM;

/**
 * Blinks the current-time view by alternating it between VISIBLE (0) and INVISIBLE (4).
 */
final class AltBlinkRunnable implements Runnable {
  final Audio121156 activity;

  AltBlinkRunnable(Audio121156 audio1156) {
    activity = audio1156;
  }

  @Override
  public final void run() {
    if (activity.mTimeCurrentView != null) {
      if (activity.mHasPendingUpdate) {
        activity.mTimeCurrentView.setVisibility(0);
      } else {
        activity.mTimeCurrentView.setVisibility(4);
      }
      Audio121156 audio1156 = activity;
      boolean flag;
      // Each run flips the flag, so the next run shows the opposite state.
      if (!activity.mHasPendingUpdate)
        flag = true;
      else
        flag = false;
      audio1156.mHasPendingUpdate = flag;
    }
  }
}

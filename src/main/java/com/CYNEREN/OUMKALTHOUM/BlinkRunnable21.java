/*
 * Each run flips the activity's current-time view between visible (0) and invisible (4), using the
 * downloadEnabled flag as the phase, so repeated runs make the view blink.
 */
package com.CYNEREN.OUMKALTHOUM;

final class BlinkRunnable21
  implements Runnable
{
  final Audio121157 activity;
  
  BlinkRunnable21(Audio121157 paramAudio121157)
  {
    this.activity = paramAudio121157;
  }
  
  @Override
  public final void run()
  {
    // With no view, nothing happens and the flag is left as it is.
    if (this.activity.timeCurrentView != null)
    {
      if (this.activity.downloadEnabled) {
        this.activity.timeCurrentView.setVisibility(0);
      } else {
        this.activity.timeCurrentView.setVisibility(4);
      }
      this.activity.downloadEnabled = !this.activity.downloadEnabled;
    }
  }
}

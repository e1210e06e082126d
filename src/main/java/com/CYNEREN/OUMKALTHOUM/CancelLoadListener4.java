/*
 * When the dialog is cancelled, it stops a pending track-info lookup: it cancels trackInfoTask
 * with interruption, clears it, cancels the timeout and removes dialog 3.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelLoadListener4
  implements DialogInterface.OnCancelListener
{
  final Audio121157 activity;
  
  CancelLoadListener4(Audio121157 paramAudio121157)
  {
    this.activity = paramAudio121157;
  }
  
  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    // If no task is pending, cancelling the dialog does nothing here.
    if (this.activity.trackInfoTask != null)
    {
      this.activity.trackInfoTask.cancel(true);
      this.activity.clearTrackInfoTask();
      this.activity.cancelTrackInfoTimeout();
      this.activity.removeDialog(3);
    }
  }
}

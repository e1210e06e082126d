/*
 * On dialog cancel, it aborts the activity's pending trackInfoTask (interrupting it if running),
 * clears the task, cancels its timeout and removes dialog 3.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelSyncListener
  implements DialogInterface.OnCancelListener
{
  final Audio121156 activity;
  
  CancelSyncListener(Audio121156 paramAudio121156)
  {
    this.activity = paramAudio121156;
  }
  
  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    // If there is no pending task, the cancel leaves everything as it is.
    if (this.activity.trackInfoTask != null)
    {
      this.activity.trackInfoTask.cancel(true);
      this.activity.clearTrackInfoTask();
      this.activity.cancelTrackInfoTimeout();
      this.activity.removeDialog(3);
    }
  }
}

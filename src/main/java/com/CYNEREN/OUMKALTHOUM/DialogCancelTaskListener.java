/*
 * When the dialog is cancelled, cancels any pending trackInfoTask with interruption allowed,
 * clears the task and the item being fetched, and removes dialog 3. With no task set, it does
 * nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DialogCancelTaskListener
  implements DialogInterface.OnCancelListener
{
  final Audio121130 activity;

  DialogCancelTaskListener(Audio121130 audio)
  {
    this.activity = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (activity.trackInfoTask != null)
    {
      activity.trackInfoTask.cancel(true);

      activity.gettingTrackInfoItem = null;
      activity.trackInfoTask = null;
      activity.removeDialog(3);
    }
  }
}

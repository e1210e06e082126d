/*
 * When its dialog is cancelled, cancels the running track info task, clears the task and pending
 * item, and removes dialog 3.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelTaskListener11 implements android.content.DialogInterface.OnCancelListener {
  final Audio121155 activity;

  CancelTaskListener11(Audio121155 audio1155) {
    activity = audio1155;
  }

  @Override
  public final void onCancel(DialogInterface dialoginterface) {
    // With no task set, cancelling does nothing and dialog 3 is left in place.
    if (activity.mTrackInfoTask != null) {
      activity.mTrackInfoTask.cancel(true);
      Audio121155.clearTrackInfoTask(activity);
      Audio121155.clearPendingTrackInfoItem(activity);
      activity.removeDialog(3);
    }
  }
}

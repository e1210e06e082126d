/*
 * Cancelling the track-info wait dialog cancels the running lookup task with cancel(true), clears
 * the task and pending-item fields, and removes dialog 3; if no task is running, it does nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Audio121175 activity;

    CancelTaskListener2(Audio121175 audio1175) {
        activity = audio1175;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.gettingTrackInfo = null;
            activity.removeDialog(3);
        }
    }
}

/*
 * When the dialog is cancelled, interrupts the running track info task and calls
 * resetTrackInfoState and clearTrackInfoTask on Audio121184. It then removes dialog 3, and does
 * nothing if no task is set.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelTaskListenerTwo implements DialogInterface.OnCancelListener {
    final Audio121184 activity;

    CancelTaskListenerTwo(Audio121184 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Audio121184.resetTrackInfoState(activity);
            Audio121184.clearTrackInfoTask(activity);
            activity.removeDialog(3);
        }
    }
}

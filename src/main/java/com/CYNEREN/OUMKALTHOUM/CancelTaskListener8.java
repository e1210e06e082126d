/*
 * When the dialog is cancelled, this cancels a running track-info task with interruption, forgets
 * the pending item and removes dialog 3. If no task is set, nothing happens.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelTaskListener8 implements DialogInterface.OnCancelListener {
    final Audio121186 activity;

    CancelTaskListener8(Audio121186 audio121186) {
        activity = audio121186;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.pendingTrackInfoItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
    }
}

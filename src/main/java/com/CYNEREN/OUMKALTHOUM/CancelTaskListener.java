/*
 * When the dialog it is attached to is cancelled, it cancels any running track-info task with
 * interruption, clears the pending item and removes dialog 3; with no task it does nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio121166 activity;

    CancelTaskListener(Audio121166 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.gettingTrackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}

/*
 * When the dialog is cancelled, cancels any running track info task and allows interruption. It
 * then clears the pending item and the task reference and removes dialog 3. With no task, it does
 * nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelTaskListener6  implements DialogInterface.OnCancelListener {
    final Audio121183 activity;

    CancelTaskListener6(Audio121183 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.gettingTrackInfoItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
    }
}

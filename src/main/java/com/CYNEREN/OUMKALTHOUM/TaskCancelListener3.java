/*
 * When the attached dialog is cancelled, cancels trackInfoTask with interruption, clears
 * trackInfoTask and gettingTrackInfoItem, and removes dialog 3. If no task is held, it does
 * nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class TaskCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio121144 activity;

    TaskCancelListener3(Audio121144 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            this.activity.gettingTrackInfoItem = null;
            this.activity.trackInfoTask = null;
            this.activity.removeDialog(3);
        }
    }
}

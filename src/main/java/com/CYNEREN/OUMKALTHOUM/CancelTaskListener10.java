/*
 * When the dialog it is attached to is cancelled, stops the running metadata task with
 * interruption, clears its item and handle, and removes dialog 3. With no task it does nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelTaskListener10 implements DialogInterface.OnCancelListener {

    final Audio121148 activity;
    
    CancelTaskListener10(Audio121148 activity) {
        this.activity = activity;
    }
    
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.gettingTrackInfoItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
    }
}

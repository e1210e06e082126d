/*
 * When the track info dialog is cancelled, it cancels the activity's running track info task with
 * interruption, clears the task and its pending item, and removes dialog 3.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener2 implements DialogInterface.OnCancelListener {
        
        final Audio121172 activity;
        
        CancelTaskOnCancelListener2(Audio121172 activity) {
                this.activity = activity;
        }

        public final void onCancel(DialogInterface dialog) {
                // With no task set nothing happens, so dialog 3 is only removed when a task
                // existed.
                if (this.activity.trackInfoTask != null) {
                        this.activity.trackInfoTask.cancel(true);
                        this.activity.trackInfoTask = null;
                        this.activity.pendingTrackInfoItem = null;
                        this.activity.removeDialog(3);
                }
        }
        
}

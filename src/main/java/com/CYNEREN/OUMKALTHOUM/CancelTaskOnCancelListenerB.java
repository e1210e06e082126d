/*
 * When the loading dialog is cancelled, it cancels the activity's load task with interruption,
 * clears the task and pending item, and removes dialog 3.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelTaskOnCancelListenerB implements DialogInterface.OnCancelListener {
        
        final Audio121173 activity;
        
        CancelTaskOnCancelListenerB(Audio121173 activity) {
                this.activity = activity;
        }

        public final void onCancel(DialogInterface dialog) {
                // Without a load task this does nothing, and dialog 3 is not removed.
                if (this.activity.loadTask != null) {
                        this.activity.loadTask.cancel(true);
                        this.activity.loadTask = null;
                        this.activity.pendingItem = null;
                        this.activity.removeDialog(3);
                }
        }
        
}

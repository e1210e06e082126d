/*
 * When the dialog is cancelled, cancels the activity's loadTask with interruption, clears the load
 * task and the pending item, and removes dialog 3. Nothing happens if no load task is set.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

    final class CancelTaskOnCancelListener4 implements DialogInterface.OnCancelListener {
        final Audio121149 activity;

        CancelTaskOnCancelListener4(Audio121149 activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (activity.loadTask != null) {
                activity.loadTask.cancel(true);
                Audio121149.clearLoadTask(activity);
                Audio121149.clearPendingItem(activity);
                activity.removeDialog(3);
            }
        }
    }

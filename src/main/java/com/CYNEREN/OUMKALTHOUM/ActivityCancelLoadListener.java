/*
 * Cancels the pending track load when its loading dialog is cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/**
 * Load task cancel listener
 */
final class ActivityCancelLoadListener implements DialogInterface.OnCancelListener {
    
    final Audio121121 activity;
    
    /**
     * Create cancel listener
     */
    ActivityCancelLoadListener(Audio121121 activity) {
        this.activity = activity;
    }
    
    /**
     * Cancel track load task
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Acts only while a load task exists: it interrupts the task, forgets both the task and
        // the pending item, and then removes dialog 3.
        if (activity.loadTask != null) {
        	activity.loadTask.cancel(true);
            activity.loadTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
}

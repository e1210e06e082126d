/*
 * Cancels the player's pending track info load when its loading dialog is cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/**
 * Load task cancel listener
 */
final class PlayerCancelLoadListener implements DialogInterface.OnCancelListener {
    
    final Audio121124 activity;
    
    /**
     * Create cancel listener
     */
    PlayerCancelLoadListener(Audio121124 activity) {
        this.activity = activity;
    }
    
    /**
     * Cancel track load task
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Acts only while an info task exists: it interrupts the task, clears the pending item and
        // the task, and then removes dialog 3.
        if (activity.infoTask != null) {
        	activity.infoTask.cancel(true);
            Audio121124.clearPendingItem(activity);
            Audio121124.clearInfoTask(activity);
            activity.removeDialog(3);
        }
    }
}

/*
 * Reports a failed track info load by closing the loading dialog and showing a long toast.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

/**
 * Track info failure notification
 */
final class TrackInfoFailureRunnable implements Runnable {
    
    final Audio121121 activity;
    
    /**
     * Create failure notifier
     */
    TrackInfoFailureRunnable(Audio121121 activity) {
        this.activity = activity;
    }
    
    /**
     * Show failure message
     */
    @Override
    public final void run() {
        // The loading dialog is removed first, then the message is shown; both steps need the UI
        // thread.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

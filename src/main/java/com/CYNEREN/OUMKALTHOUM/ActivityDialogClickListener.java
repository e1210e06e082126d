package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/**
 * Dialog click listener
 */
final class ActivityDialogClickListener implements DialogInterface.OnClickListener {
    
    final Audio121121 activity;
    
    /**
     * Create click listener
     */
    ActivityDialogClickListener(Audio121121 activity) {
        this.activity = activity;
    }
    
    /**
     * Reset tracking flag on click
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every button, whatever which is, clears trackInfoShowing, the same as cancelling the
        // dialog.
        activity.showingTrackInfo = false;
    }
}

package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/**
 * Dialog cancel listener
 */
final class ActivityDialogCancelListener implements DialogInterface.OnCancelListener {
    
    final Audio121121 activity;
    
    /**
     * Create cancel listener
     */
    ActivityDialogCancelListener(Audio121121 activity) {
        this.activity = activity;
    }
    
    /**
     * Reset tracking flag on cancel
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Back key or outside touch clears trackInfoShowing, so a cancelled dialog no longer
        // counts as open.
        activity.showingTrackInfo = false;
    }
}

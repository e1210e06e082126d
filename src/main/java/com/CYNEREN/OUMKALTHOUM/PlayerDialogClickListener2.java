package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/**
 * Dialog click listener
 */
final class PlayerDialogClickListener2 implements DialogInterface.OnClickListener {

	final Audio121124 activity;
	
    /**
     * Create click listener
     */
    PlayerDialogClickListener2(Audio121124 activity) {
    		this.activity = activity;	
    }
    
    /**
     * Reset tracking flag on click
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
        // Every button, whatever which is, clears trackInfoShowing the same way the cancel
        // listener does.
        activity.trackInfoShowing = false;
    }
}

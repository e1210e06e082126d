/*
 * When the dialog is cancelled, clears the activity's showingTrackInfo flag and resets nothing
 * else.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class SetNotLoadingOnCancelListener implements DialogInterface.OnCancelListener {
        
        final Audio121172 activity;
        
        SetNotLoadingOnCancelListener(Audio121172 activity) {
                this.activity = activity;
        }

        public final void onCancel(DialogInterface dialog) {
                this.activity.showingTrackInfo = false;
        }
        
}

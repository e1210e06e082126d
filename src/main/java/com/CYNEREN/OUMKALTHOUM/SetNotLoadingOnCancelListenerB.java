/*
 * On dialog cancel, sets the activity's showingTrackInfo to false and leaves all other state
 * unchanged.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class SetNotLoadingOnCancelListenerB implements DialogInterface.OnCancelListener {
        
        final Audio121173 activity;
        
        SetNotLoadingOnCancelListenerB(Audio121173 activity) {
                this.activity = activity;
        }

        public final void onCancel(DialogInterface dialog) {
                this.activity.showingTrackInfo = false;
        }
        
}

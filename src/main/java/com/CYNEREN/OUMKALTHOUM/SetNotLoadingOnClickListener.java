/*
 * When any dialog button is clicked, whatever the value of which, clears the activity's
 * showingTrackInfo flag.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class SetNotLoadingOnClickListener implements DialogInterface.OnClickListener {
        
        final Audio121172 activity;
        
        SetNotLoadingOnClickListener(Audio121172 activity) {
                this.activity = activity;
        }

        public final void onClick(DialogInterface dialog, int which) {
                this.activity.showingTrackInfo = false;
        }
        
}

/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog is clicked; which
 * button was clicked makes no difference.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

    final class DismissOnClickListener3 implements DialogInterface.OnClickListener {
        final Audio121149 activity;

        DismissOnClickListener3(Audio121149 activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.showingTrackInfo = false;
        }
    }

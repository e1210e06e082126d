/*
 * Clears the activity's showingTrackInfo flag whenever the dialog this listener is attached to is
 * cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

    final class DismissOnCancelListener3 implements DialogInterface.OnCancelListener {
        final Audio121149 activity;

        DismissOnCancelListener3(Audio121149 activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            activity.showingTrackInfo = false;
        }
    }

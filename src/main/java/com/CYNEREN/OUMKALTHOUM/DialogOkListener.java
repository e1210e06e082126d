/*
 * Clears the activity's showingTrackInfo flag when a button of its dialog is clicked, whichever
 * button it is.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
    final Audio121166 activity;

    DialogOkListener(Audio121166 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}

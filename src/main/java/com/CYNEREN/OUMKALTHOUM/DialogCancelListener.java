/*
 * When the dialog it is attached to is cancelled, it clears the activity's showingTrackInfo flag.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio121166 activity;

    DialogCancelListener(Audio121166 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}

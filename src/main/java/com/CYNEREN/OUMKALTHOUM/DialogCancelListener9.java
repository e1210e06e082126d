/*
 * Clears the activity's showingTrackInfo flag when the attached dialog is cancelled, so track info
 * no longer counts as showing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DialogCancelListener9 implements DialogInterface.OnCancelListener {
    final Audio121144 activity;

    DialogCancelListener9(Audio121144 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}

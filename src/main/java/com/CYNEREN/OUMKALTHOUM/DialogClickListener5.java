/*
 * Clears the activity's showingTrackInfo flag when any button of the attached dialog is clicked;
 * the button index n is ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DialogClickListener5 implements DialogInterface.OnClickListener {
    final Audio121144 activity;

    DialogClickListener5(Audio121144 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        this.activity.showingTrackInfo = false;
    }
}

/*
 * Clears the Audio121114 showingTrackInfo flag when the dialog is cancelled, so the activity stops
 * treating track info as shown.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DialogCancelListener22 implements DialogInterface.OnCancelListener {
    DialogCancelListener22( final Audio121114 activity ) {
        audio = activity;
    }

    @Override
    public final void onCancel( final DialogInterface dialog ) {
        audio.showingTrackInfo = false;
    }

    final private Audio121114 audio;
}

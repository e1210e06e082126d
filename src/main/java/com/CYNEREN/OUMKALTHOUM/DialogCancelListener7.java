/*
 * Clears the Audio121113 showingTrackInfo flag when the dialog is cancelled, so the activity stops
 * treating track info as shown.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DialogCancelListener7 implements DialogInterface.OnCancelListener {
    DialogCancelListener7( final Audio121113 activity ) {
        audio = activity;
    }

    @Override
    public final void onCancel( final DialogInterface dialog ) {
        audio.showingTrackInfo = false;
    }

    final private Audio121113 audio;
}

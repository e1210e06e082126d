/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is set on is
 * cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class AltDialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio121182 player;

    AltDialogCancelListener(Audio121182 audio) {
        this.player = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.player.showingTrackInfo = false;
    }
}

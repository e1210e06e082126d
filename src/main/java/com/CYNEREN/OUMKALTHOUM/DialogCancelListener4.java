/*
 * Clears the showingTrackInfo flag on Audio121181 when the dialog this listener is set on is
 * cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
    final Audio121181 player;

    DialogCancelListener4(Audio121181 audio) {
        this.player = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.player.showingTrackInfo = false;
    }
}

/*
 * Clears showingTrackInfo when the dialog is cancelled, so the activity stops treating track info
 * as shown.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DismissFlagOnCancel implements DialogInterface.OnCancelListener {
    final Audio121194 player;

    DismissFlagOnCancel(Audio121194 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        player.showingTrackInfo = false;
    }
}

/*
 * Clears showingTrackInfo when its dialog is cancelled, undoing the true that is set before
 * showDialog(2).
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelDismissListener
implements DialogInterface.OnCancelListener {

    final Audio121180 player;

    CancelDismissListener(Audio121180 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        player.showingTrackInfo = false;
    }
}

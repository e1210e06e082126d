/*
 * Resets showingTrackInfo on any button click of the dialog, regardless of the which value,
 * matching the cancel path.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ServiceDismissOnClick implements DialogInterface.OnClickListener {
    final Audio121195 player;

    ServiceDismissOnClick(Audio121195 player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        player.showingTrackInfo = false;
    }
}

/*
 * When the track-info dialog on Audio121161 is cancelled, this clears showingTrackInfo so the
 * dialog is no longer treated as open.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ResetLoadingOnCancel implements DialogInterface.OnCancelListener {
    final Audio121161 player;

    ResetLoadingOnCancel(Audio121161 audio121161) {
        this.player = audio121161;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.player.showingTrackInfo = false;
    }
}

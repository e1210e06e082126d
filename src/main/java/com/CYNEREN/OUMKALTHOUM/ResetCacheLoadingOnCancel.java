/*
 * When the track-info dialog is cancelled, for example with the back key, this clears
 * showingTrackInfo so the screen no longer treats the dialog as open.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ResetCacheLoadingOnCancel implements DialogInterface.OnCancelListener {
    final Audio121162 player;

    ResetCacheLoadingOnCancel(Audio121162 audio121162) {
        this.player = audio121162;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.player.showingTrackInfo = false;
    }
}

/*
 * Clears showingTrackInfo on any button press, because the which argument is never read. The
 * track-info dialog is then no longer treated as open.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ResetCacheLoadingOnClick implements DialogInterface.OnClickListener {
    final Audio121162 player;

    ResetCacheLoadingOnClick(Audio121162 audio121162) {
        this.player = audio121162;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}

/*
 * A click on any button of its dialog clears showingTrackInfo, the same reset the cancel listener
 * performs.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ClickDismissListener
implements DialogInterface.OnClickListener {

    final Audio121180 player;

    ClickDismissListener(Audio121180 player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int build) {
        player.showingTrackInfo = false;
    }
}

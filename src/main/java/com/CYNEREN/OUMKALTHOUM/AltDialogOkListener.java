/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog it is set on is
 * clicked; the dialog and which arguments are ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class AltDialogOkListener implements android.content.DialogInterface.OnClickListener {
    final Audio121182 player;

    AltDialogOkListener(Audio121182 audio) {
        this.player = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}

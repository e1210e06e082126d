/*
 * Clears the showingTrackInfo flag on Audio121181 when any button of its dialog is clicked,
 * whatever the which value.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DialogOkListener3 implements android.content.DialogInterface.OnClickListener {
    final Audio121181 player;

    DialogOkListener3(Audio121181 audio) {
        this.player = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}

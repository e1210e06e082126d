/*
 * A click on any button of the attached dialog, whatever which is, sets showingTrackInfo to false,
 * the same reset DialogCancelListener2 makes on cancel.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/**
 * DialogOkListener that clears showingTrackInfo flag.
 */
final class DialogOkListener2 implements DialogInterface.OnClickListener {

    DialogOkListener2(Audio121197 player) { this.player = player; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        player.showingTrackInfo = false;
    }

    final Audio121197 player;
}

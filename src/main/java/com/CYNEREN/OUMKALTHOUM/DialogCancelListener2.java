/*
 * Cancelling the attached dialog sets showingTrackInfo to false, undoing the true that
 * ResolveInfoCallback and ShowInfoRunnable set before showDialog(2).
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/**
 * DialogCancelListener that clears showingTrackInfo flag.
 */
final class DialogCancelListener2 implements DialogInterface.OnCancelListener {

    DialogCancelListener2(Audio121197 player) { this.player = player; }

    @Override
    public void onCancel(DialogInterface dialog) {
        player.showingTrackInfo = false;
    }

    final Audio121197 player;
}

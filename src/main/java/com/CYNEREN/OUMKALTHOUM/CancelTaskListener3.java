/*
 * Cancelling the dialog stops any running metadata task, clears gettingTrackInfo and the task
 * reference, then removes dialog 3.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {

    CancelTaskListener3(Audio121197 player) { this.player = player; }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (player.metadataTask != null) {
            // Passing true lets the task's thread be interrupted if it is running.
            player.metadataTask.cancel(true);
            player.gettingTrackInfo = null;
            player.metadataTask = null;
            player.removeDialog(3);
        }
    }

    final Audio121197 player;
}

/*
 * Cancelling the dialog cancels the pending task with interruption allowed, clears the current
 * item and task, and removes dialog 3. If no task is pending, it does nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelLoadOnCancel implements DialogInterface.OnCancelListener {
    final Audio121194 player;

    CancelLoadOnCancel(Audio121194 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (player.currentTask != null) {
            player.currentTask.cancel(true);
            Audio121194.clearCurrentItem(player);
            Audio121194.clearCurrentTask(player);
            player.removeDialog(3);
        }
    }
}

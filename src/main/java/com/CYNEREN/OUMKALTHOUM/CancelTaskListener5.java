/*
 * On cancel, any running task is cancelled with true, then the task and pending item are cleared
 * and dialog 3 is removed. If no task is set, nothing happens.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelTaskListener5
implements DialogInterface.OnCancelListener {

    final Audio121180 player;

    CancelTaskListener5(Audio121180 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (player.currentTask != null) {
            player.currentTask.cancel(true);
            Audio121180.clearCurrentTask(player);
            Audio121180.clearPendingItem(player);
            player.removeDialog(3);
        }
    }
}

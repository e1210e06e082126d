/*
 * When the loading dialog is cancelled, this cancels the pending info task with interruption,
 * clears the task and the pending item, and removes dialog 3.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelCacheTrackLoadListener implements DialogInterface.OnCancelListener {
    final Audio121162 player;

    CancelCacheTrackLoadListener(Audio121162 audio121162) {
        this.player = audio121162;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task pending, nothing happens, and dialog 3 is not removed here.
        if (this.player.infoTask != null) {
            this.player.infoTask.cancel(true);
            this.player.infoTask = null;
            this.player.pendingItem = null;
            this.player.removeDialog(3);
        }
    }
}

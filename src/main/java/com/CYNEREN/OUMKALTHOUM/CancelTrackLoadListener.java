/*
 * When the loading dialog is cancelled, this cancels the pending metadata task with interruption,
 * clears the task and the pending track item, and removes dialog 3.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelTrackLoadListener implements DialogInterface.OnCancelListener {
    final Audio121161 player;

    CancelTrackLoadListener(Audio121161 audio121161) {
        this.player = audio121161;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task pending, nothing happens, and dialog 3 is not removed here.
        if (this.player.metadataTask != null) {
            this.player.metadataTask.cancel(true);
            this.player.metadataTask = null;
            this.player.pendingTrackItem = null;
            this.player.removeDialog(3);
        }
    }
}

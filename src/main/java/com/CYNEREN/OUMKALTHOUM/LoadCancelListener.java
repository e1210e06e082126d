/*
 * Cancels, with interruption, the running track-info task of Audio121181 when the dialog is
 * cancelled, clears that task and the pending item, and removes dialog 3.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio121181 player;

    LoadCancelListener(Audio121181 audio) {
        this.player = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running the cancel does nothing.
        if (this.player.trackInfoTask != null) {
            this.player.trackInfoTask.cancel(true);
            this.player.trackInfoTask = null;
            this.player.pendingTrackItem = null;
            this.player.removeDialog(3);
        }
    }
}

/*
 * Handles cancellation of a dialog by cancelling the activity's running track-info task with
 * interruption, clearing that task and the pending item through Audio121182 helpers, and removing
 * dialog 3.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class AltLoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio121182 player;

    AltLoadCancelListener(Audio121182 audio) {
        this.player = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running nothing happens, so a repeated cancel does nothing.
        if (this.player.trackInfoTask != null) {
            this.player.trackInfoTask.cancel(true);
            Audio121182.clearTrackInfoTask(this.player);
            Audio121182.clearPendingTrackInfoItem(this.player);
            this.player.removeDialog(3);
        }
    }
}

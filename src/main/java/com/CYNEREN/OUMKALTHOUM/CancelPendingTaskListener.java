/*
 * Cancels the pending metadata task when its dialog is cancelled, then clears the task and the
 * pending item and removes dialog 3.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelPendingTaskListener implements DialogInterface.OnCancelListener {
    final Audio121179 audio;

    CancelPendingTaskListener(Audio121179 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // If no task is set, the call does nothing, so a repeated cancel is harmless.
        if (this.audio.metadataTask != null) {
            this.audio.metadataTask.cancel(true);
            this.audio.metadataTask = null;
            this.audio.pendingTrackItem = null;
            this.audio.removeDialog(3);
        }
    }
}

/*
 * Cancels the running task when the dialog is cancelled, clears currentTask and gettingTrackItem,
 * and removes dialog 3. With no task it does nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class TaskCancelListener implements android.content.DialogInterface.OnCancelListener {
    final Audio121188 audio;

    TaskCancelListener(Audio121188 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        if (audio.currentTask != null) {
            // cancel(true) allows the worker thread to be interrupted.
            audio.currentTask.cancel(true);
            audio.gettingTrackItem = null;
            audio.currentTask = null;
            audio.removeDialog(3);
        }
    }
}

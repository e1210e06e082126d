/*
 * When the progress dialog is cancelled, this cancels any running info task. It then clears the
 * task and current item and removes dialog 3. With no task, the cancel does nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ProgressCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio121110 audio;

    ProgressCancelListener3(Audio121110 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.audio.infoTask != null) {
            this.audio.infoTask.cancel(true);
            // Clearing these references after cancel lets a later request start fresh instead of
            // seeing the old task.
            Audio121110.clearInfoTask(this.audio);
            Audio121110.clearCurrentItem(this.audio);
            this.audio.removeDialog(3);
        }
    }
}

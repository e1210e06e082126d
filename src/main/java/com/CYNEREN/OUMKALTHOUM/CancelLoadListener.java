/*
 * Handles cancel on the Audio121169 loading dialog. If an info task exists, it is cancelled with
 * interrupt, cleared along with the pending item, and dialog 3 is removed; with no task, nothing
 * happens.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
    final Audio121169 audio;
    
    CancelLoadListener(Audio121169 activity) {
        audio = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            Audio121169.clearInfoTask(audio);
            Audio121169.clearPendingItem(audio);
            audio.removeDialog(3);
        }
    }
}

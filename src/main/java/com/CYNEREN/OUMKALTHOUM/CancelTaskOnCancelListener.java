/*
 * Handles cancel on the Audio121170 loading dialog. If infoLoadTask exists, it is cancelled with
 * interrupt, cleared along with the track info item, and dialog 3 is removed; with no task,
 * nothing happens.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio121170 audio;

    CancelTaskOnCancelListener(Audio121170 activity) {
        audio = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        if (audio.infoLoadTask != null) {
            audio.infoLoadTask.cancel(true);
            Audio121170.clearInfoLoadTask(audio);
            Audio121170.clearTrackInfoItem(audio);
            audio.removeDialog(3);
        }
    }
}

/*
 * Cancels the track-info task when its dialog is cancelled, then clears the task and its item and
 * removes dialog 3.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelTaskListener4 implements DialogInterface.OnCancelListener {
    final Audio121178 audio;

    CancelTaskListener4(Audio121178 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // If trackInfoTask is null, the call does nothing at all.
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            this.audio.trackInfoItem = null;
            this.audio.trackInfoTask = null;
            this.audio.removeDialog(3);
        }
    }
}

/*
 * When a dialog is cancelled while a track-info task is pending, cancels that task with
 * interruption allowed, forgets the task and the item it was for, and removes dialog 3.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class LoadingCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio121160 owner;

    LoadingCancelListener2(Audio121160 audio) {
        this.owner = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no pending task this does nothing, and dialog 3 is not removed.
        if (this.owner.trackInfoTask != null) {
            this.owner.trackInfoTask.cancel(true);
            this.owner.trackInfoTask = null;
            this.owner.gettingTrackInfoItem = null;
            this.owner.removeDialog(3);
        }
    }
}

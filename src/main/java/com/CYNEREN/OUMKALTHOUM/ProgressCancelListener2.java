/*
 * Clears showingTrackInfo when the dialog is cancelled, so the activity no longer marks that
 * dialog as shown.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ProgressCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio121178 audio;

    ProgressCancelListener2(Audio121178 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}

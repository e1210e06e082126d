/*
 * Clears showingTrackInfo when the dialog is cancelled, so a cancel and a button click leave the
 * same state.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio121179 audio;

    DialogCancelListener3(Audio121179 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}

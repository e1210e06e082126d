/*
 * Cancel handler for an Audio121170 dialog that only clears showingTrackInfo when the dialog is
 * cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ResetOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio121170 audio;
    
    ResetOnCancelListener(Audio121170 activity) {
        audio = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}

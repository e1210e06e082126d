/*
 * Cancelling the dialog clears showingTrackInfo, the flag the track-info runnables set just before
 * showing dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio121175 activity;

    DismissCancelListener(Audio121175 audio1175) {
        activity = audio1175;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        activity.showingTrackInfo = false;
    }
}

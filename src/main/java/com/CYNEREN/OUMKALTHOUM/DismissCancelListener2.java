/*
 * A cancel clears showingTrackInfo, which the track-info runnables and handlers set when they open
 * dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DismissCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio121176 activity;

    DismissCancelListener2(Audio121176 audio1176) {
        activity = audio1176;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        activity.showingTrackInfo = false;
    }
}

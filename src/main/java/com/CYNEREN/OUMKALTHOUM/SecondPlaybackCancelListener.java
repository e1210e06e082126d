/*
 * Clears showingTrackInfo of Audio121127 when the track info dialog is cancelled. The OK button
 * has the same effect.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class SecondPlaybackCancelListener implements DialogInterface.OnCancelListener {
    final Audio121127 activity;

    SecondPlaybackCancelListener(Audio121127 audio121127) {
        this.activity = audio121127;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}

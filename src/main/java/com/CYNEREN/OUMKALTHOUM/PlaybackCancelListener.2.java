package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled instead of confirmed.
 */
final class PlaybackCancelListener implements DialogInterface.OnCancelListener {
    final Audio121125 activity;

    PlaybackCancelListener(Audio121125 audio121125) {
        this.activity = audio121125;
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        this.activity.showingTrackInfo = false;
    }
}

/*
 * Clears showingTrackInfo when the dialog this listener is attached to is cancelled, so the screen
 * no longer treats the info as shown.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio121110 audio;

    TrackInfoCancelListener(Audio121110 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}

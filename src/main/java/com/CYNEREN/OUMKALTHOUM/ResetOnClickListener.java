/*
 * Click handler for an Audio121170 dialog that only clears showingTrackInfo, whichever button was
 * pressed.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ResetOnClickListener implements DialogInterface.OnClickListener {
    final Audio121170 audio;

    ResetOnClickListener(Audio121170 activity) {
        audio = activity;
    }

    public final void onClick(DialogInterface dialog, int j) {
        audio.showingTrackInfo = false;
    }
}

/*
 * Click handler for an Audio121169 dialog that only clears showingTrackInfo, whichever button was
 * pressed.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DismissResetListener implements DialogInterface.OnClickListener {
    final Audio121169 audio;
    
    DismissResetListener(Audio121169 activity) {
        audio = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}

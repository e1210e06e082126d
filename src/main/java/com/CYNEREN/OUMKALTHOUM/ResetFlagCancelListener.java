/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/** Cancel listener: resets showingTrackInfo flag */
final class ResetFlagCancelListener implements DialogInterface.OnCancelListener {
    final Audio121141 audio;
    
    ResetFlagCancelListener(Audio121141 audio) {
        this.audio = audio;
    }
    
    @Override public void onCancel(DialogInterface dialog) { audio.showingTrackInfo = false; }
}

/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog it is attached to is
 * clicked, whichever button it is.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/** Click listener: resets showingTrackInfo flag */
final class ResetFlagClickListener implements DialogInterface.OnClickListener {
    final Audio121141 audio;
    
    ResetFlagClickListener(Audio121141 audio) {
        this.audio = audio;
    }
    
    @Override public void onClick(DialogInterface dialog, int which) { audio.showingTrackInfo = false; }
}

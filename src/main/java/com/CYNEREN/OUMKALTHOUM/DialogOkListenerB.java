package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/**
 * OK on dialog 2; clears the same flag as DialogCancelListenerB so either way out leaves it false.
 */
final class DialogOkListenerB implements android.content.DialogInterface.OnClickListener {
    final Audio121189 audio;

    DialogOkListenerB(Audio121189 audio) {
        this.audio = audio;
    }

    public final void onClick(DialogInterface dialogInterface, int aWhichButton) {
        audio.showingTrackInfo = false;
    }
}

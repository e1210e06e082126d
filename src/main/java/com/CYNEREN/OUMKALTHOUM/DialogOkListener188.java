package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/**
 * OK on dialog 2; clears the same flag as DialogCancelListener5 so either way out leaves it false.
 */
final class DialogOkListener188 implements android.content.DialogInterface.OnClickListener {
    final Audio121188 audio;

    DialogOkListener188(Audio121188 audio) {
        this.audio = audio;
    }

    public final void onClick(DialogInterface dialogInterface, int aWhichButton) {
        audio.showingTrackInfo = false;
    }
}

package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/**
 * Back or outside-tap closing of dialog 2 must clear the flag, just as the OK button does.
 */
final class DialogCancelListener5 implements android.content.DialogInterface.OnCancelListener {
    final Audio121188 audio;

    DialogCancelListener5(Audio121188 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        audio.showingTrackInfo = false;
    }
}

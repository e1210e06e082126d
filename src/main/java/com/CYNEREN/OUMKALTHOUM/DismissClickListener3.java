/*
 * Clears showingTrackInfo on any button click, ignoring whichButton, so the activity no longer
 * marks that dialog as shown.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DismissClickListener3 implements DialogInterface.OnClickListener {
    final Audio121178 audio;

    DismissClickListener3(Audio121178 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.audio.showingTrackInfo = false;
    }
}

/*
 * Clears showingTrackInfo for any button click, whatever value which has, so the activity no
 * longer marks that dialog as shown.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener {
    final Audio121179 audio;

    CloseClickListener(Audio121179 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}

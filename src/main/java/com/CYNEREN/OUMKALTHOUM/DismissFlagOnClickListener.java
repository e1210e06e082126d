/*
 * Clears the owner's showingTrackInfo flag when any button of its dialog is clicked. The button
 * index i is not used.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DismissFlagOnClickListener implements DialogInterface.OnClickListener {
    final Audio121160 owner;

    DismissFlagOnClickListener(Audio121160 audio) {
        this.owner = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.owner.showingTrackInfo = false;
    }
}

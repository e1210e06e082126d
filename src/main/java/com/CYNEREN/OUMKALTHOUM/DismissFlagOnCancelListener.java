/*
 * Clears the owner's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, for example with the back key.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DismissFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio121160 owner;

    DismissFlagOnCancelListener(Audio121160 audio) {
        this.owner = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.owner.showingTrackInfo = false;
    }
}

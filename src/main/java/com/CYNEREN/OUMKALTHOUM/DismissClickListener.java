/*
 * A click handled here clears showingTrackInfo whatever button index arrives, undoing the flag set
 * when dialog 2 opens.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final Audio121175 activity;

    DismissClickListener(Audio121175 audio1175) {
        activity = audio1175;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showingTrackInfo = false;
    }
}

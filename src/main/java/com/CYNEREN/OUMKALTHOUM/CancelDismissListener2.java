/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled, for
 * example with the back key.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelDismissListener2 implements DialogInterface.OnCancelListener {
    final Audio121183 activity;

    CancelDismissListener2(Audio121183 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}

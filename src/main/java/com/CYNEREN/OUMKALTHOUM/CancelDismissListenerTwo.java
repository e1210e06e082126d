/*
 * Marks Audio121184's track info as no longer showing when the dialog it listens to is cancelled,
 * for example with the back key.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelDismissListenerTwo implements DialogInterface.OnCancelListener {
    final Audio121184 activity;

    CancelDismissListenerTwo(Audio121184 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}

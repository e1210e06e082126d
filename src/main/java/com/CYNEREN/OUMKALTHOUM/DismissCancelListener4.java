/*
 * Cancelling the dialog, such as with the back key, clears showingTrackInfo so the activity stops
 * treating it as shown.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DismissCancelListener4 implements DialogInterface.OnCancelListener {
    final Audio121186 activity;

    DismissCancelListener4(Audio121186 audio121186) {
        activity = audio121186;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}

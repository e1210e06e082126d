/*
 * Clears infoDialogShown when the dialog is cancelled, so the activity stops recording it as
 * shown.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DismissOnCancelListener2 implements DialogInterface.OnCancelListener {

    final Audio121120 activity;

    DismissOnCancelListener2(Audio121120 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.infoDialogShown = false;
    }

}

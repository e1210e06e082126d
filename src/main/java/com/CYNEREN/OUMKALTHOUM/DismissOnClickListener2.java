/*
 * Clears infoDialogShown on any button click, whatever which holds, so clicks and cancels reset
 * the flag alike.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DismissOnClickListener2 implements DialogInterface.OnClickListener {

    final Audio121120 activity;

    DismissOnClickListener2(Audio121120 audio) {
        activity = audio;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.infoDialogShown = false;
    }

}

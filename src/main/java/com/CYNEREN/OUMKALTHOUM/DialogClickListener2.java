/*
 * A click on any dialog button clears showingTrackInfo, so the activity stops treating the
 * track-info dialog as shown.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
    final Audio121186 activity;

    DialogClickListener2(Audio121186 audio121186) {
        activity = audio121186;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}

/*
 * Any click routed here resets showingTrackInfo, ignoring the button index, the reverse of what
 * happens when dialog 2 is shown.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {
    final Audio121176 activity;

    DismissClickListener2(Audio121176 audio1176) {
        activity = audio1176;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showingTrackInfo = false;
    }
}

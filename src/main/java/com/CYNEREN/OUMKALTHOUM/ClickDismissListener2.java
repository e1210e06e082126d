/*
 * Clears showingTrackInfo when any dialog button is clicked; the button index is ignored, so every
 * button has the same effect.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ClickDismissListener2 implements DialogInterface.OnClickListener {
    final Audio121183 activity;

    ClickDismissListener2(Audio121183 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        activity.showingTrackInfo = false;
    }
}

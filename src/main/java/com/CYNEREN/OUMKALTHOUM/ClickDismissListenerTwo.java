/*
 * Clears Audio121184's showingTrackInfo on any dialog button click; the button index is ignored,
 * so each button acts alike.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ClickDismissListenerTwo implements DialogInterface.OnClickListener {
    final Audio121184 activity;

    ClickDismissListenerTwo(Audio121184 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        activity.showingTrackInfo = false;
    }
}

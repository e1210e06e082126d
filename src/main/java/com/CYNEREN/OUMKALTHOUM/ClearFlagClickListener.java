package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/** Listener that clears the showing track info flag when dialog is dismissed. */
final class ClearFlagClickListener implements DialogInterface.OnClickListener {
    final Audio121158 activity;

    ClearFlagClickListener(Audio121158 owner) { activity = owner; }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every button clears the flag; the value of which is ignored.
        activity.showingTrackInfo = false;
    }
}

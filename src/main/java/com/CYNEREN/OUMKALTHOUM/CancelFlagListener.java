package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/** Listener that clears the showing track info flag when dialog is cancelled. */
final class CancelFlagListener implements DialogInterface.OnCancelListener {
    final Audio121158 activity;

    CancelFlagListener(Audio121158 owner) { activity = owner; }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A cancel clears showingTrackInfo too, matching the click listener.
        activity.showingTrackInfo = false;
    }
}

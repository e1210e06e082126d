package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/** Listener that clears the showing track info flag when dialog is cancelled. */
final class PlaylistCancelFlagListener implements DialogInterface.OnCancelListener {
    final Audio121174 activity;

    PlaylistCancelFlagListener(Audio121174 owner) { activity = owner; }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A cancel clears showingTrackInfo too, matching the click listener.
        activity.showingTrackInfo = false;
    }
}

package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/** Listener that clears the showing track info flag when dialog is cancelled. */
final class PlaylistCancelFlagListener implements DialogInterface.OnCancelListener {
    final Audio121174 ref14;

    PlaylistCancelFlagListener(Audio121174 owner) { ref14 = owner; }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A cancel clears showingTrackInfo too, matching the click listener.
        ref14.showingTrackInfo = false;
    }
}

package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

/** Listener that clears the showing track info flag when dialog is dismissed. */
final class PlaylistClearFlagClickListener implements DialogInterface.OnClickListener {
    final Audio121174 activity;

    PlaylistClearFlagClickListener(Audio121174 owner) { activity = owner; }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every button clears the flag; the value of which is ignored here.
        activity.showingTrackInfo = false;
    }
}

package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

/** Runnable that shows error toast when track info can't be loaded. */
final class PlaylistTrackInfoErrorRunnable implements Runnable {
    final Audio121174 activity;

    PlaylistTrackInfoErrorRunnable(Audio121174 owner) { activity = owner; }

    @Override
    public final void run() {
        // Dialog 3 is removed first, then the failure is shown in a long toast with the activity
        // as context.
        activity.removeDialog(3);
        Toast toast = Toast
                .makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
        toast.show();
    }
}

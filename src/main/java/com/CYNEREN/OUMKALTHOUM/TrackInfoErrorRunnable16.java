package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

/** Runnable that shows error toast when track info can't be loaded. */
final class TrackInfoErrorRunnable16 implements Runnable {
    final Audio121158 activity;

    TrackInfoErrorRunnable16(Audio121158 owner) { activity = owner; }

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

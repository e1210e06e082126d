/*
 * Ends a failed track-info lookup by removing dialog 3, the one the lookup cancel listeners also
 * remove, and showing a long toast.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class ShowTrackErrorRunnable implements Runnable {
    final Audio121175 activity;

    ShowTrackErrorRunnable(Audio121175 audio1175) {
        activity = audio1175;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

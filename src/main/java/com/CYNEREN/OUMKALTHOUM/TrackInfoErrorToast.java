/*
 * Reports a failed track info lookup on Audio121183 by removing dialog 3 and showing the
 * unable_to_get_track_info string as a long toast.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Audio121183 activity;

    TrackInfoErrorToast(Audio121183 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Dialog 3 goes first.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * On a failed lookup, removes dialog 3, which the cancel listener also removes, and shows a long
 * error toast.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class ShowTrackErrorRunnable2 implements Runnable {
    final Audio121176 activity;

    ShowTrackErrorRunnable2(Audio121176 audio1176) {
        activity = audio1176;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string; both calls
 * touch the activity's UI.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class UnableToGetInfoToastRunnable implements Runnable {
    final Audio121186 activity;

    UnableToGetInfoToastRunnable(Audio121186 audio121186) {
        activity = audio121186;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

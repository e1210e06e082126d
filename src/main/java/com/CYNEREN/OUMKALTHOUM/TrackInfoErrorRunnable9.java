/*
 * Removes dialog 3, then shows the unable_to_get_track_info message as a long toast over the
 * activity.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackInfoErrorRunnable9 implements Runnable {

    final Audio121165 activity;

    TrackInfoErrorRunnable9(Audio121165 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}

/*
 * Removes dialog 3 and shows a long toast saying the track info could not be loaded.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final Audio121166 activity;

    TrackInfoErrorTask(Audio121166 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

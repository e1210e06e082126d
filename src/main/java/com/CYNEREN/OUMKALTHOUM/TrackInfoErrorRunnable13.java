/*
 * Removes dialog 3 from the activity and shows a long toast with the unable_to_get_track_info
 * string, changing no other activity state.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

    final class TrackInfoErrorRunnable13 implements Runnable {
        final Audio121149 activity;

        TrackInfoErrorRunnable13(Audio121149 activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.removeDialog(3);
            Toast toast = Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
            toast.show();
        }
    }

/*
 * Closes dialog 3 on Audio121170 and shows a long toast with the unable_to_get_track_info text.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio121170 audio;
    
    TrackInfoErrorRunnable(Audio121170 activity) {
        audio = activity;
    }

    public final void run() {
        audio.removeDialog(3);
        // Dialog 3 is closed before the toast.
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Removes dialog 3 from the Audio121168 screen and shows the unable_to_get_track_info string as a
 * long toast.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class NoItemRunnable implements Runnable {
    final Audio121168 audio;

    NoItemRunnable(Audio121168 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

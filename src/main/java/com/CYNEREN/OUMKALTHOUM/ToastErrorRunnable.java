/*
 * Removes dialog 3 first, then shows a long toast with the unable_to_get_track_info string, using
 * the activity as the toast's context.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {
    final Audio121179 audio;

    ToastErrorRunnable(Audio121179 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

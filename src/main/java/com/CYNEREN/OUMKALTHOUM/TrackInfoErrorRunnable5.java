/*
 * Removes dialog 3 and shows a long toast about failing to get track info. It touches the UI, so
 * it must run on the main thread.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackInfoErrorRunnable5 implements Runnable {
   final Audio121188 audio;

    TrackInfoErrorRunnable5(Audio121188 audio) {
        this.audio = audio;
    }

    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Removes dialog 3 and shows a long toast that track info is unavailable. The Toast call needs the
 * main thread.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackInfoErrorRunnableB2 implements Runnable {
   final Audio121189 audio;

    TrackInfoErrorRunnableB2(Audio121189 audio) {
        this.audio = audio;
    }

    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Runnable for the error path of track-info loading on Audio121181, showing a long toast with the
 * unable_to_get_track_info string.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports the failure.
 */
final class ShowTrackInfoErrorTask implements Runnable {
    final Audio121181 player;

    ShowTrackInfoErrorTask(Audio121181 audio) {
        this.player = audio;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

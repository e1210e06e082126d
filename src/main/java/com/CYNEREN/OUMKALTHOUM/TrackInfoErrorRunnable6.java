/*
 * Failure path for a track info lookup. Unlike the success paths, it leaves the current task, the
 * current item and showingTrackInfo unchanged.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackInfoErrorRunnable6 implements Runnable {
    final Audio121194 player;

    TrackInfoErrorRunnable6(Audio121194 player) {
        this.player = player;
    }

    /**
     * Removes dialog 3 and shows a long toast.
     */
    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

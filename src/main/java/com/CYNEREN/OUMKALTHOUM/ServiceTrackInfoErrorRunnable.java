/*
 * Failure path for a track info lookup. Unlike the success paths, it leaves the loader task, the
 * pending item and showingTrackInfo unchanged.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class ServiceTrackInfoErrorRunnable implements Runnable {
    final Audio121195 player;

    ServiceTrackInfoErrorRunnable(Audio121195 player) {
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

/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast, with the player
 * as its Context.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {

    TrackInfoErrorRunnable3(Audio121197 player) { this.player = player; }

    @Override
    public void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio121197 player;
}

package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackInfoErrorRunnable4
implements Runnable {

    final Audio121180 player;

    TrackInfoErrorRunnable4(Audio121180 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and shows a long toast instead of the info dialog.
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class ShowTrackErrorToastAlt implements Runnable {
    final Audio121162 player;

    ShowTrackErrorToastAlt(Audio121162 audio121162) {
        this.player = audio121162;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        // Dialog 3 is removed first, then a long toast reports the failure.
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

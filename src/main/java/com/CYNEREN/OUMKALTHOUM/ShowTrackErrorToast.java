package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class ShowTrackErrorToast implements Runnable {
    final Audio121161 player;

    ShowTrackErrorToast(Audio121161 audio121161) {
        this.player = audio121161;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        // Dialog 3 is removed first, then a long toast reports the failure.
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

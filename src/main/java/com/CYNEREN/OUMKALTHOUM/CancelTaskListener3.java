package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {

    CancelTaskListener3(Audio121177 audio121177) { player = audio121177; }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no task present, cancelling does nothing at all, not even removing dialog 3.
        if (player.trackInfoTask != null) {
            // Passes true, so a running background thread is interrupted.
            player.trackInfoTask.cancel(true);
            Audio121177.resetTrackInfoState(player);
            Audio121177.clearTrackInfo(player);
            player.removeDialog(3);
        }
    }

    final Audio121177 player;
}

/*
 * On dialog cancel, interrupts the running track info loader, clears the pending item and the
 * loader reference, and removes dialog 3. With no loader, the cancel has no effect.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class ServiceCancelLoadOnCancel implements DialogInterface.OnCancelListener {
    final Audio121195 player;

    ServiceCancelLoadOnCancel(Audio121195 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (player.trackInfoLoaderTask != null) {
            player.trackInfoLoaderTask.cancel(true);
            Audio121195.clearPendingTrackItem(player);
            Audio121195.clearTrackInfoLoaderTask(player);
            player.removeDialog(3);
        }
    }
}

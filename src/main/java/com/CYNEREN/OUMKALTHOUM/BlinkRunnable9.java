/*
 * Toggles the current-time view each run, using refreshingTrack as the phase. If the view is null,
 * nothing changes, including the flag.
 */
package com.CYNEREN.OUMKALTHOUM;

final class BlinkRunnable9 implements Runnable {
    final Audio121195 player;

    BlinkRunnable9(Audio121195 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.timeCurrentView != null) {
            if (player.refreshingTrack) {
                player.timeCurrentView.setVisibility(android.view.View.VISIBLE);
            } else {
                player.timeCurrentView.setVisibility(android.view.View.INVISIBLE);
            }
            player.refreshingTrack = !player.refreshingTrack;
        }
    }
}

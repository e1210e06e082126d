/*
 * Performs one blink step on the player's current-time view per run; the blink phase is kept
 * between runs in the player's shared blinkVisible flag.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class AltVisibilityBlinker
implements Runnable {

    final Audio121181 player;

    AltVisibilityBlinker(Audio121181 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // Each run applies blinkVisible and then inverts it, alternating visible (0) and invisible (4).
        boolean next = true;
        // With no view, blinkVisible is left unchanged.
        if (player.currentTimeView != null) {
            if (player.blinkVisible) {
                player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            if (player.blinkVisible) {
                next = false;
            }
            player.blinkVisible = next;
        }
    }
}

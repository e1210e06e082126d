/*
 * Performs one blink step on the player's timeCurrentView per run; the blink phase is kept between
 * runs in the player's shared blinkVisible flag.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class VisibilityBlinker
implements Runnable {

    final Audio121180 player;

    VisibilityBlinker(Audio121180 player) {
        this.player = player;
    }

    /**
     * Applies blinkVisible, then flips it, so repeated runs alternate between visible (0) and invisible
     * (4).
     */
    @Override
    public final void run() {
        boolean next = true;
        // When the view is null, the flag is not flipped, so the phase is kept until a view
        // exists.
        if (player.timeCurrentView != null) {
            if (player.blinkVisible) {
                player.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                player.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            if (player.blinkVisible) {
                next = false;
            }
            player.blinkVisible = next;
        }
    }
}

/*
 * Makes the player's current-time view blink: each run shows or hides the view according to
 * blinkVisible, then flips that flag.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnable3 implements Runnable {

    BlinkRunnable3(Audio121197 player) { this.player = player; }

    @Override
    public void run() {
        // With no view, nothing changes, and the flag is not flipped either.
        if (player.currentTimeView != null) {
            if (player.blinkVisible) {
                player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            player.blinkVisible = !player.blinkVisible;
        }
    }

    final Audio121197 player;
}

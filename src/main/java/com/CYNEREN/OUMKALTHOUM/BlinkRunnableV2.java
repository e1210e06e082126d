package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

/**
 * One blink step that toggles the current-time view; it never reposts itself.
 */
final class BlinkRunnableV2 implements Runnable {

    BlinkRunnableV2(Audio121178 audio121178) { player = audio121178; }

    @Override
    public void run() {
        if (player.timeCurrentView != null) {
            // blinkVisible serves as the blink phase: true shows the view now, and each run
            // flips it.
            if (player.blinkVisible) {
                player.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                player.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            player.blinkVisible = !player.blinkVisible;
        }
    }

    final Audio121178 player;
}

package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

/**
 * One blink step that toggles the current-time view; it never reposts itself.
 */
final class BlinkRunnable3 implements Runnable {

    BlinkRunnable3(Audio121175 audio121175) { player = audio121175; }

    @Override
    public void run() {
        if (player.currentTimeView != null) {
            // Visibility follows the flag before it flips, so true shows the view now and hides it
            // next run.
            if (player.didScroll) {
                player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            player.didScroll = !player.didScroll;
        }
    }

    final Audio121175 player;
}

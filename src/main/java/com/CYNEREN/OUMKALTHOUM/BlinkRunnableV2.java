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
            // pendingTrackInfo serves as the blink phase: true shows the view now, and each run
            // flips it.
            if (player.pendingTrackInfo) {
                player.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                player.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            player.pendingTrackInfo = !player.pendingTrackInfo;
        }
    }

    final Audio121178 player;
}

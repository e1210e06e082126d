/*
 * Switches the current-time view between visible and invisible on each run, so repeated runs make
 * it blink.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkTask2 implements Runnable {
    final Audio121182 player;

    BlinkTask2(Audio121182 audio) {
        this.player = audio;
    }

    @Override
    public final void run() {
        if (this.player.currentTimeView != null) {
            if (this.player.blinkVisible) {
                this.player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.player.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // Flipped after use, so a run that sees true shows the view and the next one hides it;
            // with a null view the flag does not change.
            this.player.blinkVisible = !this.player.blinkVisible;
        }
    }
}

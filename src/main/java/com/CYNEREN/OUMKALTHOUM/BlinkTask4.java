package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

/**
 * Toggles the elapsed-time label between VISIBLE (0) and INVISIBLE (4) each run, making it blink.
 */
final class BlinkTask4 implements Runnable {
    final Audio121162 player;

    BlinkTask4(Audio121162 audio121162) {
        this.player = audio121162;
    }

    @Override
    public final void run() {
        boolean z = false;
        if (this.player.timeCurrentView != null) {
            // When blinkVisible is true the label is shown, and the flag is then inverted for the
            // next run.
            if (this.player.blinkVisible) {
                this.player.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.player.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            if (!this.player.blinkVisible) {
                z = true;
            }
            this.player.blinkVisible = z;
        }
    }
}

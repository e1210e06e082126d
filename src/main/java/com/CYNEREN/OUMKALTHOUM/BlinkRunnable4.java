package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

/**
 * Each run shows the time label if blinkVisible is true, hides it otherwise, then flips blinkVisible
 * for the next run.
 */
final class BlinkRunnable4 implements Runnable {
    final Audio121179 audio;

    BlinkRunnable4(Audio121179 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Without the view, blinkVisible is left unchanged.
        if (this.audio.currentTimeView != null) {
            boolean shouldDisplay;
            if (this.audio.blinkVisible) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            if (this.audio.blinkVisible) {
                shouldDisplay = false;
            } else {
                shouldDisplay = true;
            }
            this.audio.blinkVisible = shouldDisplay;
        }
    }
}

package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

/**
 * Each run shows the time label if infoEnabled is true, hides it otherwise, then flips infoEnabled
 * for the next run.
 */
final class BlinkRunnable4 implements Runnable {
    final Audio121179 audio;

    BlinkRunnable4(Audio121179 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Without the view, infoEnabled is left unchanged.
        if (this.audio.currentTimeView != null) {
            boolean shouldDisplay;
            if (this.audio.infoEnabled) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            Audio121179 audio = this.audio;
            if (this.audio.infoEnabled) {
                shouldDisplay = false;
            } else {
                shouldDisplay = true;
            }
            audio.infoEnabled = shouldDisplay;
        }
    }
}

package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnable110 implements Runnable {
    final Audio121110 audio;

    BlinkRunnable110(Audio121110 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        boolean z = false;
        // Each run shows the time view if blinkVisible is true, hides it otherwise, then inverts
        // the flag, so repeated runs make it blink. With a null view, nothing changes.
        if (this.audio.currentTimeView != null) {
            if (this.audio.blinkVisible) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            if (!this.audio.blinkVisible) {
                z = true;
            }
            this.audio.blinkVisible = z;
        }
    }
}

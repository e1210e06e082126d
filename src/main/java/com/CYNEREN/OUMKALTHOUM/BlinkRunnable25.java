package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnable25 implements Runnable {
    final Audio121160 owner;

    BlinkRunnable25(Audio121160 audio) {
        this.owner = audio;
    }

    /**
     * Each run flips blinkVisible and shows or hides the time view to match. Nothing happens
     * without the view.
     */
    @Override
    public final void run() {
        boolean z = false;
        if (this.owner.currentTimeView != null) {
            if (this.owner.blinkVisible) {
                // View.INVISIBLE keeps the view's layout space.
                this.owner.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.owner.currentTimeView.setVisibility(View.INVISIBLE);
            }
            if (!this.owner.blinkVisible) {
                z = true;
            }
            this.owner.blinkVisible = z;
        }
    }
}

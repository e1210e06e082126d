package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnableB implements Runnable {
    final Audio121161 owner;

    BlinkRunnableB(Audio121161 audio) {
        this.owner = audio;
    }

    /**
     * Each run flips blinkVisible and shows or hides the time view to match. Nothing happens
     * without the view.
     */
    @Override
    public final void run() {
        boolean z = false;
        if (this.owner.timeCurrentView != null) {
            if (this.owner.blinkVisible) {
                // View.INVISIBLE keeps the view's layout space.
                this.owner.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.owner.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            if (!this.owner.blinkVisible) {
                z = true;
            }
            this.owner.blinkVisible = z;
        }
    }
}

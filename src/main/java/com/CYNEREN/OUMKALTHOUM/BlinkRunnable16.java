package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnable16 implements Runnable {
    final Audio121144 activity;

    BlinkRunnable16(Audio121144 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            // Each run flips blinkVisible, so repeated runs alternate between VISIBLE (0) and
            // INVISIBLE (4). INVISIBLE keeps the label's space.
            if (this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}

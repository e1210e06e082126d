package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnableAlt4 implements Runnable {
    final Audio121146 activity;

    BlinkRunnableAlt4(Audio121146 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.timeCurrent != null) {
            // Each run flips blinkVisible, so repeated runs alternate between VISIBLE (0) and
            // INVISIBLE (4). INVISIBLE keeps the label's space.
            if (this.activity.blinkVisible) {
                this.activity.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrent.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}

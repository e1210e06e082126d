package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnable implements Runnable {
        
        final Audio121173 activity;
        
        BlinkRunnable(Audio121173 activity) {
                this.activity = activity;
        }

        /**
         * Each run shows or hides the time view once and flips blinkVisible, which serves as the
         * phase flag. With no view, the flag is left as is.
         */
        public final void run() {
                if (this.activity.currentTimeView != null) {
                        if (this.activity.blinkVisible) {
                                this.activity.currentTimeView
                                        .setVisibility(View.VISIBLE);
                        } else {
                                this.activity.currentTimeView
                                        .setVisibility(View.INVISIBLE);
                        }
                        // blink on and off
                        this.activity.blinkVisible = !this.activity
                                .blinkVisible;
                }
        }
        
}

/*
 * Each run switches currentTimeView of Audio121127 between visible and invisible, with
 * blinkVisible holding the current phase. A run before the view exists does nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class SecondIndicatorBlinkTask implements Runnable {
    final Audio121127 activity;

    SecondIndicatorBlinkTask(Audio121127 audio121127) {
        this.activity = audio121127;
    }

    @Override
    public void run() {
        if (this.activity.currentTimeView != null) {
            this.activity.currentTimeView.setVisibility(this.activity.blinkVisible ? View.VISIBLE : View.INVISIBLE);
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}

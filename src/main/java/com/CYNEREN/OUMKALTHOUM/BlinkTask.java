package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible, and blinkVisible holds the
 * next state. Without the view it does nothing.
 */
final class BlinkTask implements Runnable {
    final Audio121168 activity;

    BlinkTask(Audio121168 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}

/*
 * Each run toggles the current-time view between visible and invisible, so posting it repeatedly
 * makes the view blink; blinkVisible holds the state applied next, and a null view is skipped.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
    final Audio121176 activity;

    BlinkRunnable2(Audio121176 audio1176) {
        activity = audio1176;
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

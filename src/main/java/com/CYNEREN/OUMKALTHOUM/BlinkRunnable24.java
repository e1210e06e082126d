/*
 * Each run flips the owner's current-time view between visible and invisible, so posting it
 * repeatedly makes the label blink; blinkVisible carries the state between runs.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnable24 implements Runnable {
    final Audio121158 activity;

    BlinkRunnable24(Audio121158 owner) { activity = owner; }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipped after use, so the next run applies the opposite visibility; a null view
            // leaves the flag untouched.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}

/*
 * Runnable that makes the activity's current-time text blink by reading and flipping a flag kept
 * on the activity.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnable6 implements Runnable {
    final Audio121186 activity;

    BlinkRunnable6(Audio121186 audio121186) {
        activity = audio121186;
    }

    // Toggles the time view's visibility on each run, making it blink.
    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            // blinkVisible holds the visibility to apply now and is inverted afterwards; a null
            // view leaves the flag unchanged.
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}

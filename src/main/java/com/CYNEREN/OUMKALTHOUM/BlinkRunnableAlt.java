/*
 * Runnable that makes the Audio121188 activity's current-time text blink by reading and flipping a
 * flag kept on the activity.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnableAlt implements Runnable {
    final Audio121188 activity;

    BlinkRunnableAlt(Audio121188 audio121188) {
        activity = audio121188;
    }

    // Toggles the time view's visibility on each run, making it blink.
    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            // blinkVisible holds the visibility to apply now and is inverted afterwards; a null
            // view leaves the flag unchanged.
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}

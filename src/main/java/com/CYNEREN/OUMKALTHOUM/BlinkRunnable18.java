/*
 * Runs one step of a blink on the activity's current-time view, driven by the shared blinkVisible
 * flag; nothing happens while the view is null.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

// Toggles the visibility of the current time view.
final class BlinkRunnable18 implements Runnable {
    
    final Audio121148 activity;
    
    BlinkRunnable18(Audio121148 activity) {
        this.activity = activity;
    }
    
    public final void run() {
        if (activity.currentTimeView != null) {
            // The flag names the visibility to apply now and is then flipped. Example: true shows
            // the view and leaves false, so the next run hides it.
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}

/*
 * Makes one blink step for Audio121149's current-time view each time it runs, and never
 * reschedules itself; a null view leaves both view and flag unchanged.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

// Toggles the visibility of the current time view.
final class BlinkRunnableTwo2 implements Runnable {

    final Audio121149 activity;
    
    BlinkRunnableTwo2(Audio121149 activity) {
        this.activity = activity;
    }
    
    public final void run() {
        if (activity.currentTimeView != null) {
            // When blinkVisible is true the view is shown and the flag becomes false, so runs
            // alternate between shown and hidden.
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}

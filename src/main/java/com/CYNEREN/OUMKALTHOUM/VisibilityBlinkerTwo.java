/*
 * Each run sets the current time view visible or invisible according to blinkOn and then flips it,
 * so repeated runs blink the view. With no view, the flag is also left as is.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class VisibilityBlinkerTwo implements Runnable {
    final Audio121184 activity;

    VisibilityBlinkerTwo(Audio121184 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkOn) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkOn = !activity.blinkOn;
        }
    }
}

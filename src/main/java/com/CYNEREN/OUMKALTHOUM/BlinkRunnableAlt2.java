/*
 * Each run shows or hides currentTimeView according to blinkVisible and then inverts the flag, so
 * repeated runs make the time label blink; while the view is null, nothing changes.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnableAlt2 implements Runnable {

    final Audio121121 activity;

    BlinkRunnableAlt2(Audio121121 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }

}

/*
 * Each run applies the visibility held in blinkVisible to the current time view and then flips the
 * flag, so successive runs alternate. Without a view, nothing changes, not even the flag.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class VisibilityBlinker2 implements Runnable {
    final Audio121183 activity;

    VisibilityBlinker2(Audio121183 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}

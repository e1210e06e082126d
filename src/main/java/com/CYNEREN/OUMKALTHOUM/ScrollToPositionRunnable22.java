/*
 * Sets the scroll view to x 0 and the activity's saved trackInfoScrollY, reading the value when it
 * runs rather than when it is constructed.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToPositionRunnable22 implements Runnable {
    final ScrollView view;
    final Audio121176 activity;

    ScrollToPositionRunnable22(Audio121176 audio1176, ScrollView scrollview) {
        activity = audio1176;
        view = scrollview;
    }

    @Override
    public final void run() {
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}

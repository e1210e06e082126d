/*
 * Scrolls the given scroll view vertically to the activity's trackInfoScrollY when run, with x
 * fixed at 0.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    final Audio121166 activity;
    final ScrollView scrollView;

    ScrollToPositionTask(Audio121166 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}

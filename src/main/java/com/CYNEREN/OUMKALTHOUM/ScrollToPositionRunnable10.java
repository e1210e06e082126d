/*
 * Scrolls the given ScrollView to x 0 and to the vertical offset held in the activity's
 * trackInfoScrollY when run.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

    final class ScrollToPositionRunnable10 implements Runnable {
        final Audio121149 activity;
        final ScrollView scrollView;

        ScrollToPositionRunnable10(Audio121149 activity, ScrollView scrollView) {
            this.activity = activity;
            this.scrollView = scrollView;
        }

        @Override
        public void run() {
            scrollView.scrollTo(0, activity.trackInfoScrollY);
        }
    }

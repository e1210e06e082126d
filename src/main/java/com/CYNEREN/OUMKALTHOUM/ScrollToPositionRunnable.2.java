package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset trackInfoScrollY; the horizontal offset is always 0.
 */
final class ScrollToPositionRunnable implements Runnable {
    final Audio121125 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Audio121125 audio121125, ScrollView scrollView) {
        this.activity = audio121125;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}

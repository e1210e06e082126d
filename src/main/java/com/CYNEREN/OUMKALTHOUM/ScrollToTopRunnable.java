/*
 * Scrolls the given view to the saved trackInfoScrollY offset of Audio121127, at horizontal
 * position 0. It reaches the top only when that offset is 0.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToTopRunnable implements Runnable {
    final Audio121127 activity;
    final ScrollView scrollView;

    ScrollToTopRunnable(Audio121127 audio121127, ScrollView scrollView) {
        this.activity = audio121127;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}

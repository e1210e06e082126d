/*
 * Scrolls the track-info view back to the saved vertical offset trackInfoScrollY, reading it when
 * the runnable runs rather than when it is built.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollRunnable4 implements Runnable {
    final Audio121186 activity;
    final ScrollView scrollView;

    ScrollRunnable4(Audio121186 audio121186, ScrollView scrollView) {
        activity = audio121186;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}

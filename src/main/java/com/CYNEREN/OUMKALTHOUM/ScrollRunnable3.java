/*
 * Scrolls the given ScrollView to the vertical offset saved in trackInfoScrollY, always at
 * horizontal offset 0.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable  {
    final Audio121183 activity;
    final ScrollView scrollView;

    ScrollRunnable3(Audio121183 audio, ScrollView view) {
        super();
        activity = audio;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}

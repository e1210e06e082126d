/*
 * Scrolls the given ScrollView to x 0 and Audio121169's trackInfoScrollY, using the field's value
 * at run time, not at construction.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Audio121169 audio;
    final ScrollView scrollView;
    
    ScrollToPositionRunnable(Audio121169 activity, ScrollView scrollview) {
        audio = activity;
        scrollView = scrollview;
    }

    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}

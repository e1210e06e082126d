/*
 * Scrolls the given ScrollView to x 0 and Audio121170's trackInfoScrollY, using the field's value
 * at run time, not at construction.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class TrackInfoScrollRunnable implements Runnable {
    final Audio121170 audio;
    final ScrollView scrollView;
    
    TrackInfoScrollRunnable(Audio121170 activity, ScrollView scrollview) {
        audio = activity;
        scrollView = scrollview;
    }

    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}

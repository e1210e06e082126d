/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, reading the offset when
 * it runs rather than when it is built.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollRunnable13 implements Runnable {
    
    final Audio121148 activity;
    final ScrollView view;
    
    ScrollRunnable13(Audio121148 activity, ScrollView view) {
        this.activity = activity;
        this.view = view;
    }

    public final void run() {
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}

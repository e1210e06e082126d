/*
 * Scrolls a ScrollView to x 0 and the activity's trackInfoScrollY. The offset is read when the
 * runnable runs, not when it is built.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollRunnable12 implements Runnable {
    final Audio121144 activity;
    final ScrollView scrollView;

    ScrollRunnable12(Audio121144 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}

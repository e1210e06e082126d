/*
 * Scrolls the given view to x 0 and the activity's trackInfoScrollY; the offset is read when the
 * runnable runs, not when it is built.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    final ScrollView view;
    final Audio121175 activity;

    ScrollToPositionRunnable2(Audio121175 audio1175, ScrollView scrollview) {
        activity = audio1175;
        view = scrollview;
    }

    @Override
    public final void run() {
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}

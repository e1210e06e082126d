/*
 * Scrolls the given view to the activity's trackInfoScrollY with x fixed at zero; the offset is
 * read when run executes, not when the runnable is built.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollRunnable10 implements Runnable {

    final ScrollView scrollView;
    final Audio121110 activity;

    ScrollRunnable10(Audio121110 audio, ScrollView view) {
        activity = audio;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

}

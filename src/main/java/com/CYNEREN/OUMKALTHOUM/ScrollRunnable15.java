package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

/** Runnable that scrolls the track info view to the saved Y position. */
final class ScrollRunnable15 implements Runnable {
    final Audio121158 activity;

    final ScrollView scrollView;

    ScrollRunnable15(Audio121158 owner, ScrollView scroll) {
        activity = owner;
        scrollView = scroll;
    }

    @Override
    public final void run() {
        // Restores the saved vertical offset; the horizontal offset is always set to 0.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}

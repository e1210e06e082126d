package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

/**
 * Runnable that scrolls the ScrollView to the saved track info position.
 */
final class ScrollRunnable2 implements Runnable {

    ScrollRunnable2(Audio121197 player, ScrollView scrollView) { this.player = player; this.scrollView = scrollView; }

    @Override
    public void run() {
        // trackInfoScrollY is read when the runnable runs, not when it is built; x is always 0.
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }

    final ScrollView scrollView;
    final Audio121197 player;
}

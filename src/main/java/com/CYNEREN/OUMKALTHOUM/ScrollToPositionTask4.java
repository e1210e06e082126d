/*
 * Scrolls the given ScrollView to the player's saved trackInfoScrollY with no horizontal offset.
 * The value is read when the runnable runs, not when it is built.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToPositionTask4 implements Runnable {
    final ScrollView scrollView;
    final Audio121161 player;

    ScrollToPositionTask4(Audio121161 audio121161, ScrollView scrollView) {
        this.player = audio121161;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
    }
}

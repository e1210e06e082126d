/*
 * Scrolls the given ScrollView to the Audio121162 player's saved trackInfoScrollY with no
 * horizontal offset. The value is read when the runnable runs.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToPositionTaskAlt implements Runnable {
    final ScrollView scrollView;
    final Audio121162 player;

    ScrollToPositionTaskAlt(Audio121162 audio121162, ScrollView scrollView) {
        this.player = audio121162;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
    }
}

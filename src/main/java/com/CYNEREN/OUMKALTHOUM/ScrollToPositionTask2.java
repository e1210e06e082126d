/*
 * Scrolls a ScrollView to horizontal offset 0 and to the vertical offset held in trackInfoScrollY
 * on Audio121181.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {
    final Audio121181 player;
    final ScrollView scrollView;

    ScrollToPositionTask2(Audio121181 audio, ScrollView scrollview) {
        this.player = audio;
        this.scrollView = scrollview;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
    }
}

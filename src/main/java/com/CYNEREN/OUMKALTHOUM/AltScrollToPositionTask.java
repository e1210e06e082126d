/*
 * Scrolls a ScrollView to horizontal offset 0 and to the vertical offset held in the activity's
 * trackInfoScrollY when run.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class AltScrollToPositionTask implements Runnable {
    final Audio121182 player;
    final ScrollView scrollView;

    AltScrollToPositionTask(Audio121182 audio, ScrollView scrollview) {
        this.player = audio;
        this.scrollView = scrollview;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
    }
}

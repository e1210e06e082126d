/*
 * Scrolls the given ScrollView to x 0 and to the player's trackInfoScrollY, read when the runnable
 * runs, not when it is created.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3
implements Runnable {

    final ScrollView view;
    final Audio121180 player;

    ScrollToPositionRunnable3(Audio121180 player, ScrollView view) {
        this.player = player;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, player.trackInfoScrollY);
    }
}

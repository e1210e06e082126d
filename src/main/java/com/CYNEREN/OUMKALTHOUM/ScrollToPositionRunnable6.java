/*
 * Scrolls the given view to x 0 and to the activity's trackInfoScrollY, read when the runnable
 * runs rather than when it is built.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ScrollToPositionRunnable6 implements Runnable {
    final Audio121194 player;
    final android.widget.ScrollView view;

    ScrollToPositionRunnable6(Audio121194 player, android.widget.ScrollView view) {
        this.player = player;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, player.trackInfoScrollY);
    }
}

/*
 * Scrolls the given view to x 0 and to the activity's trackInfoScrollY, using the value current at
 * run time.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ServiceScrollRunnable implements Runnable {
    final Audio121195 player;
    final android.widget.ScrollView view;

    ServiceScrollRunnable(Audio121195 player, android.widget.ScrollView view) {
        this.player = player;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, player.trackInfoScrollY);
    }
}

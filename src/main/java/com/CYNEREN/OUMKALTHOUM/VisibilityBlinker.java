package com.CYNEREN.OUMKALTHOUM;

final class VisibilityBlinker
implements Runnable {

    final Audio121180 player;

    VisibilityBlinker(Audio121180 player) {
        this.player = player;
    }

    /**
     * Applies blinkOn, then flips it, so repeated runs alternate between visible (0) and invisible
     * (4).
     */
    @Override
    public final void run() {
        boolean next = true;
        if (player.blinkView != null) {
            if (player.blinkOn) {
                player.blinkView.setVisibility(0);
            } else {
                player.blinkView.setVisibility(4);
            }
            if (player.blinkOn) {
                next = false;
            }
            player.blinkOn = next;
        }
    }
}

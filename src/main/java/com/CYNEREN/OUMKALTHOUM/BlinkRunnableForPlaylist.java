package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

/**
 * Toggles the current-time view between visible and invisible on each run; a null view means
 * nothing happens.
 */
final class BlinkRunnableForPlaylist implements Runnable {
    final Audio121174 ref24;

    BlinkRunnableForPlaylist(Audio121174 owner) { ref24 = owner; }

    @Override
    public final void run() {
        if (ref24.timeCurrent != null) {
            if (ref24.blinkVisible) {
                ref24.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                ref24.timeCurrent.setVisibility(View.INVISIBLE);
            }
            ref24.blinkVisible = !ref24.blinkVisible;
        }
    }
}

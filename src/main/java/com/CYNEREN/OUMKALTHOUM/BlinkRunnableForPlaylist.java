package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

/**
 * Toggles the current-time view between visible and invisible on each run; a null view means
 * nothing happens.
 */
final class BlinkRunnableForPlaylist implements Runnable {
    final Audio121159 ref24;

    BlinkRunnableForPlaylist(Audio121159 owner) { ref24 = owner; }

    @Override
    public final void run() {
        if (ref24.timeCurrentView != null) {
            if (ref24.flag) {
                ref24.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                ref24.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            ref24.flag = !ref24.flag;
        }
    }
}

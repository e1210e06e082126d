package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

/**
 * Toggles the current-time view between visible and invisible on each run; a null view means
 * nothing happens.
 */
final class BlinkRunnable24 implements Runnable {
    final Audio121158 ref24;

    BlinkRunnable24(Audio121158 owner) { ref24 = owner; }

    @Override
    public final void run() {
        if (ref24.timeCurrentView != null) {
            if (ref24.blinkVisible) {
                ref24.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                ref24.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            ref24.blinkVisible = !ref24.blinkVisible;
        }
    }
}

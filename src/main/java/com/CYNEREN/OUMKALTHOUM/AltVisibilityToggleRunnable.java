package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class AltVisibilityToggleRunnable implements Runnable {
    final Audio121171 audio;

    AltVisibilityToggleRunnable(Audio121171 activity) {
        audio = activity;
    }

    /**
     * Each run flips blinkVisible and shows or hides the view from its prior value. Repeated runs
     * make it blink, and 4 (INVISIBLE) keeps its layout space.
     */
    public final void run() {
        if (audio.currentTimeView != null) {
            boolean flag;
            if (audio.blinkVisible) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            flag = !(audio.blinkVisible);
            audio.blinkVisible = flag;
        }
    }
}

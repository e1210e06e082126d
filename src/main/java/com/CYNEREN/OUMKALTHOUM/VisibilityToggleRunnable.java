package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class VisibilityToggleRunnable implements Runnable {
    final Audio121170 audio;
    
    VisibilityToggleRunnable(Audio121170 activity) {
        audio = activity;
    }

    /**
     * Each run flips blinkVisible and shows or hides the view from its prior value. Repeated
     * runs make it blink, and 4 (INVISIBLE) keeps its layout space.
     */
    public final void run() {
        if (audio.timeCurrentView != null) {
            boolean flag;
            if (audio.blinkVisible) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            flag = !(audio.blinkVisible);
            audio.blinkVisible = flag;
        }
    }
}

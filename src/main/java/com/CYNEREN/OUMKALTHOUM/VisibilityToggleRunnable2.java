package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

/** Runnable that toggles the current time view for a blink effect */
final class VisibilityToggleRunnable2 implements Runnable {
        final Audio121142 audio;
        
        VisibilityToggleRunnable2(Audio121142 audio) {
            this.audio = audio;
        }
        
        /**
         * blinkVisible serves as the blink phase here. Each run flips it and shows or hides
         * currentTimeView to match.
         */
        @Override public void run() {
            if (audio.currentTimeView != null) {
                if (audio.blinkVisible) {
                    audio.currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    audio.currentTimeView.setVisibility(View.INVISIBLE);
                }
                audio.blinkVisible = !audio.blinkVisible;
            }
        }
    }

/*
 * Flips the visibility of the current-time view each time it runs, giving one step of a blink.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

/** Runnable that toggles the current time view for a blink effect */
final class BlinkRunnable15 implements Runnable {
        final Audio121141 audio;
        
        BlinkRunnable15(Audio121141 audio) {
            this.audio = audio;
        }
        
        @Override public void run() {
            if (audio.timeCurrent != null) {
                // blinkVisible holds the visibility to apply now and then flips. For example, true
                // shows the view and leaves false for the next run. With no time view, nothing
                // changes, including the phase.
                if (audio.blinkVisible) {
                    audio.timeCurrent.setVisibility(View.VISIBLE);
                } else {
                    audio.timeCurrent.setVisibility(View.INVISIBLE);
                }
                audio.blinkVisible = !audio.blinkVisible;
            }
        }
    }

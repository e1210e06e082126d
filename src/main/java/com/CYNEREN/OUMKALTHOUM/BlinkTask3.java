/*
 * Switches the Audio121113 current-time view between visible and invisible on each run, so running
 * it repeatedly makes the time blink.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkTask3 implements Runnable {
    BlinkTask3( final Audio121113 parent ) {
        audio = parent;
    }

    @Override
    public final void run() {
        if( audio.timeCurrent != null ) {
            // Toggle the visibility on each run.
            if( audio.blinkVisible ) {
                audio.timeCurrent.setVisibility( View.VISIBLE );
            }
            else {
                audio.timeCurrent.setVisibility( View.INVISIBLE );
            }
    
            // blinkVisible holds the visibility that the next run will apply.
            audio.blinkVisible = !audio.blinkVisible;
        }
    }

    final private Audio121113 audio;
}

/*
 * Each run shows or hides the blinking view according to blinkVisible and then flips the flag, so
 * repeated runs alternate; for example true shows it and leaves false.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {
	final Audio121192 audio;
	
	ToggleVisibilityRunnable(Audio121192 audio) {
		this.audio = audio;
	}
	
    @Override
    public final void run() {
    	if (audio.blinkingView != null) {
			if (audio.blinkVisible) {
	            audio.blinkingView.setVisibility(View.VISIBLE);
	        } else {
	            audio.blinkingView.setVisibility(View.INVISIBLE);
	        }
	        
	        audio.blinkVisible = (audio.blinkVisible) ? false : true;
		}
    }
}

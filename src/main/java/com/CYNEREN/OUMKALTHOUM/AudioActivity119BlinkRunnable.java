package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class AudioActivity119BlinkRunnable implements Runnable {
	final Audio121119 audio;

	AudioActivity119BlinkRunnable(final Audio121119 activity) {
		audio = activity;
	}

	// Toggles the time view on each run so that it blinks
	@Override
	public final void run() {
		// Runs nothing while the view is null; the flag flips only when the view exists.
		if (audio.currentTimeView != null) {
			if (audio.blinkVisible) {
				audio.currentTimeView.setVisibility(View.VISIBLE);				
			} else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);				
			}

			// Flipping the flag makes successive runs alternate between shown and hidden.
			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}

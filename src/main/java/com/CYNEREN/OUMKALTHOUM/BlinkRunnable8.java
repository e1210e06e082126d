package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

// Blink effect for the current time view
final class BlinkRunnable8 implements Runnable {
	final Audio121193 audio;

	BlinkRunnable8(Audio121193 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.currentTimeView == null) {
			return;
		}
		// Each run flips visibility, so posting it repeatedly makes the time view blink.
		// blinkVisible holds the blink phase.
		if (audio.blinkVisible) {
			audio.currentTimeView.setVisibility(View.VISIBLE);
		} else {
			audio.currentTimeView.setVisibility(View.INVISIBLE);
		}
		audio.blinkVisible = !audio.blinkVisible;
	}
}

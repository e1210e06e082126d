package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

// Blinks the current time view on and off.
final class BlinkRunnable17 implements Runnable {
	final Audio121147 player;
	
	BlinkRunnable17(Audio121147 audio121147) {
		player = audio121147;
	}
	
	@Override
	public final void run() {
		if (player.timeCurrentView != null) {
			// blinkVisible serves as the blink phase, flipping each run so visibility alternates.
			if (player.blinkVisible) {
				player.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else {
				player.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			player.blinkVisible = !player.blinkVisible;
		}
	}
}

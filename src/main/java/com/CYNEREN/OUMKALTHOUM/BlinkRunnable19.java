/*
 * On each run, currentTimeView is switched between visible (0) and invisible (4) and blinkVisible
 * is flipped. Nothing happens while the view is null.
 */
package com.CYNEREN.OUMKALTHOUM;

final class BlinkRunnable19 implements Runnable {
	final Audio121175 activity;

	BlinkRunnable19(Audio121175 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (this.activity.currentTimeView != null) {
			if (this.activity.blinkVisible)
				this.activity.currentTimeView.setVisibility(0);
			else
				this.activity.currentTimeView.setVisibility(4);
			this.activity.blinkVisible = !this.activity.blinkVisible;
		}
	}
}

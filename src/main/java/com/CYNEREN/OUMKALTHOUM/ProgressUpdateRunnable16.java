/*
 * Copies the service position into the seek bar and time label, then reposts itself every 1000 ms
 * while the service is playing.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdateRunnable16 implements Runnable {
	final Audio121172 activity;

	ProgressUpdateRunnable16(Audio121172 audio121172) {
		this.activity = audio121172;
	}

	@Override
	public final void run() {
		if (this.activity.audioService == null) {
			return;
		}
		if (this.activity.seekBar != null) {
			int i = this.activity.audioService.getPosition();
			// A position of -1 is still passed to setProgress, but the label shows 0:00 instead of
			// a formatted time.
			if (i != -1) {
				this.activity.seekBar.setProgress(i);
				String s = TimeFormatter.format(i);
				this.activity.setTimeCurrent(s);
			} else {
				this.activity.seekBar.setProgress(i);
				this.activity.setTimeCurrent("0:00");
			}
			if (this.activity.audioService.isPlaying()) {
				// When playback stops, or the seek bar is null, the repost chain ends until
				// progressUpdater is posted again.
				this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
			}
		}
	}
}

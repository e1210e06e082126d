/*
 * Refreshes the seek bar and current time text from the player's position and reposts itself every
 * second while playing, so one post keeps it ticking until playback stops.
 */
package com.CYNEREN.OUMKALTHOUM;

// Runnable for periodic UI updates
final class ProgressUpdater22 implements Runnable {
	final Audio121194 audio;

	ProgressUpdater22(Audio121194 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.audioService == null) {
			return;
		}

		if (audio.seekBar == null) {
			audio.updateSeekBar();
			return;
		}

		int pos = audio.audioService.getPosition();
		// -1 means no position: the bar still receives -1, but the text shows 0:00.
		if (pos != -1) {
			audio.seekBar.setProgress(pos);
			audio.setCurrentTime(Audio121194.formatTime(pos));
		} else {
			audio.seekBar.setProgress(pos);
			audio.setCurrentTime("0:00");
		}

		// Schedule next update if playing
		if (audio.audioService.isPlaying()) {
			audio.seekBar.postDelayed(audio.positionRunnable, 1000);
		}
	}
}

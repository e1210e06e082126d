/*
 * Copies the audio service position into the seek bar and the current time label, then reposts
 * itself while the service is playing.
 */
package com.CYNEREN.OUMKALTHOUM;

final class AudioActivity119ProgressRunnable implements Runnable {
	final Audio121119 audio;

	AudioActivity119ProgressRunnable(final Audio121119 activity) {
		audio = activity;
	}

	@Override
	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int progress = audio.audioService.getPosition();
				// A position of -1 is still passed to setProgress, but the label shows 0:00
				// instead of a formatted time.
				if (progress != -1) {
					audio.seekBar.setProgress(progress);
					audio.setCurrentTime(TimeFormatter.format(progress));
				} else {
					audio.seekBar.setProgress(progress);
					audio.setCurrentTime("0:00");
				}

				// Re-posts itself every 1000 ms only while audioService.isPlaying() holds; otherwise
				// polling stops.
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
				}
			} else {
				// Without a seek bar, it calls updateSeekBar and does not repost itself.
				audio.updateSeekBar();
			}				
		}
	}		
}

/*
 * Moves the seek bar and time label to the service position, then reposts progressRunnable after
 * 1000 ms while playing, so updates stop once playback does.
 */
package com.CYNEREN.OUMKALTHOUM;

// Update the seek bar.
final class ProgressUpdateRunnable14 implements Runnable {

	final Audio121147 player;
	
	ProgressUpdateRunnable14(Audio121147 audio121147) {
		player = audio121147;
	}
	
	@Override
	public final void run() {
		if (player.audioService != null) {
			if (player.seekBar != null) {
				int pos = player.audioService.getPosition();
				// -1: no position available
				if (pos != -1) {
					player.seekBar.setProgress(pos);
					String t = TimeFormatter.format(pos);
					player.setTimeCurrent(t);
				}
				else {
					// setProgress still gets -1 here; only the label differs, showing 0:00.
					player.seekBar.setProgress(pos);
					player.setTimeCurrent("0:00");
				}
				if (player.audioService.isPlaying()) {
					// Reschedule while playback continues.
					player.seekBar.postDelayed(player.progressRunnable, 1000L);
				}
			}
			else {
			}
		}
	}
}

/*
 * Seeks the player when the user drags the seek bar, but only if the service plays this screen's
 * playlist; the time text follows the thumb either way.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

// SeekBar listener for manual seek
final class SeekListener22 implements SeekBar.OnSeekBarChangeListener {
	final Audio121194 audio;

	SeekListener22(Audio121194 audio) {
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Ignores setProgress calls from code, such as the progress ticker's, so they never loop
		// back into seekTo.
		if (!fromUser || audio.audioService == null) {
			return;
		}
		if (audio.isPlayingThisPlaylist()) {
			audio.audioService.seekTo(progress);
		}
		audio.setCurrentTime(Audio121194.formatTime(progress));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}

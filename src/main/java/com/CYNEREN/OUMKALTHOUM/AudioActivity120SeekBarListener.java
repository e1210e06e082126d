package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class AudioActivity120SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio121120 audio;

	AudioActivity120SeekBarListener(final Audio121120 activity) {
		audio = activity;
	}

	/**
	 * Only user drags act. The service seeks only while playing this playlist, but the time label
	 * follows the drag either way.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && audio.audioService != null) {
			if (audio.isServicePlayingPlaylist()) {
				audio.audioService.a(progress);
			}

			audio.setCurrentTime(Audio121120.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		return;
	}
		
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		return;
	}
}

/*
 * Forwards user seek-bar drags to the audio service and shows the new position through
 * access$3000.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class ProgressSeekListener7 implements SeekBar.OnSeekBarChangeListener {
	final Audio121154 activity;

	ProgressSeekListener7(Audio121154 audio121154) {
		this.activity = audio121154;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
		// Only changes made by the user act; programmatic progress updates arrive with flag false.
		if (flag && this.activity.audioService != null) {
			// When playback is not active, the label still updates but no seek is issued.
			if (this.activity.isPlaybackActive())
				this.activity.audioService.seekTo(i);
			String s = Audio121154.access$3000(i);
			this.activity.setTimeCurrent(s);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
	}
}

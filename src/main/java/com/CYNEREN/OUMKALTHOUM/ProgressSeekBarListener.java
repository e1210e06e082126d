/*
 * Forwards user seek-bar drags to the audio service and updates the current-time label.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio121155 activity;

	ProgressSeekBarListener(Audio121155 audio121155) {
		this.activity = audio121155;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
		// Only user-driven changes act; setProgress calls from code arrive with flag false and are
		// ignored.
		if (flag && this.activity.mAudioService != null) {
			// The label follows the thumb even when playback is inactive and no seek is sent.
			if (this.activity.isPlaybackActive())
				this.activity.mAudioService.seekTo(i);
			String s = Audio121155.formatTime(i);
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

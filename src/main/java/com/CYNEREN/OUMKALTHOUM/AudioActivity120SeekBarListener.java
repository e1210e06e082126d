/*
 * Reacts only to user drags. The service seeks to the new progress only when isPlayingPlaylist
 * holds, while setTimeCurrent always shows it. A setProgress call from code arrives with fromUser
 * false and is ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class AudioActivity120SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio121111 audio;

	AudioActivity120SeekBarListener(final Audio121111 activity) {
		audio = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && audio.audioService != null) {
			if (audio.isPlayingPlaylist()) {
				audio.audioService.seekTo(progress);
			}

			audio.setTimeCurrent(TimeFormatter.format(progress));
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

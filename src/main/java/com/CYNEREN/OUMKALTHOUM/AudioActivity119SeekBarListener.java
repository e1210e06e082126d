/*
 * Reacts only to user drags. The service seeks to the new progress only when
 * isServicePlayingPlaylist holds, while the time label always shows it. A setProgress call from
 * code arrives with fromUser false and is ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class AudioActivity119SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio121119 audio;

	AudioActivity119SeekBarListener(final Audio121119 activity) {
		audio = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && audio.audioService != null) {
			if (audio.isServicePlayingPlaylist()) {
				audio.audioService.seekTo(progress);
			}

			audio.setCurrentTime(TimeFormatter.format(progress));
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

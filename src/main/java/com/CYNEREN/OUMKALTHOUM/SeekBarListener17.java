package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class SeekBarListener17 implements SeekBar.OnSeekBarChangeListener {
	final Audio121147 player;
	
	SeekBarListener17(Audio121147 audio121147) {
		player = audio121147;
	}
	
	@Override
	public final void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
		// Ignores setProgress calls made by code, such as the progress updater, so they never
		// seek.
		if (fromUser) {
			if (player.audioService != null) {
				if (player.isPlayingThisPlaylist()) {
						player.audioService.seekTo(progress);
				}
				// The label still updates when another playlist is playing and no seek is sent.
				String time = TimeFormatter.format(progress);
				player.setTimeCurrent(time);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// Empty
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Empty
	}

}

/*
 * Seek bar listener for Audio121190 that acts only on user drags, seeking when canSeek allows.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class ProgressSeekListener190 implements android.widget.SeekBar.OnSeekBarChangeListener {
	final Audio121190 activity;

	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	/**
	 * Programmatic setProgress calls arrive with fromUser false, so updates from the player never
	 * loop back into seekTo. Time text follows the drag even without a seek.
	 */
	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		if(fromUser && activity.audioService != null)
		{
			if(activity.canSeek())
				activity.audioService.seekTo(progress);
			activity.setTimeText(Audio121190.formatTime(progress));
		}
	}

	public final void onStopTrackingTouch(SeekBar seekbar) {
	}

	ProgressSeekListener190(Audio121190 audio) {
		activity = audio;
	}
}

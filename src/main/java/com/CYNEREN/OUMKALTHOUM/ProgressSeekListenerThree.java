/*
 * Seek bar listener for Audio121191 that acts only on user drags, seeking when canSeek allows.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class ProgressSeekListenerThree implements android.widget.SeekBar.OnSeekBarChangeListener {
	final Audio121191 activity;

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
			activity.setTimeText(Audio121191.formatTime(progress));
		}
	}

	public final void onStopTrackingTouch(SeekBar seekbar) {
	}

	ProgressSeekListenerThree(Audio121191 audio) {
		activity = audio;
	}
}

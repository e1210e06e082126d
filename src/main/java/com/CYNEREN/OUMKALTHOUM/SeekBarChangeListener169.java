package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

/**
 * Seeks the service of Audio121169 when the user drags the seek bar, and shows the dragged time.
 */
final class SeekBarChangeListener169 implements SeekBar.OnSeekBarChangeListener
{
	SeekBarChangeListener169(Audio121169 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Progress set by code has fromUser false, so the position updates never seek.
		if (fromUser && (activity.audioService != null))
		{
			if (activity.isPlayingPlaylist())
				activity.audioService.seekTo(progress);
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}

	final Audio121169 activity;
}

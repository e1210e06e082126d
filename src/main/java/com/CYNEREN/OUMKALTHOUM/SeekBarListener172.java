package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

/**
 * Seeks the service of Audio121172 when the user drags the seek bar, and shows the dragged time.
 */
final class SeekBarListener172 implements SeekBar.OnSeekBarChangeListener
{
	SeekBarListener172(Audio121172 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Progress set by code has fromUser false, so the position updates never seek.
		if (fromUser && (activity.audioService != null))
		{
			if (activity.isPlayingThisPlaylist())
				activity.audioService.seekTo(progress);
			activity.setTimeCurrent(TimeFormatter.format(progress));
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

	final Audio121172 activity;
}

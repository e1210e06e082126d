package com.CYNEREN.OUMKALTHOUM;

/**
 * Copies the service's playback position into the seek bar and time label of Audio121169, and posts
 * itself again a second later while playing.
 */
final class PositionUpdateRunnable169 implements Runnable
{
	PositionUpdateRunnable169(Audio121169 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if ((activity.audioService != null) && (activity.seekBar != null))
		{
			int position = activity.audioService.getPosition();
			// A position of -1 still goes to the seek bar, but the label shows 0:00.
			activity.seekBar.setProgress(position);
			activity.setCurrentTime((position != -1) ? TimeFormatter.format(position) : "0:00");
			if (activity.audioService.isPlaying())
				activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
		}
	}

	final Audio121169 activity;
}

package com.CYNEREN.OUMKALTHOUM;

/**
 * Copies the service's playback position into the seek bar and time label of Audio121172, and posts
 * itself again a second later while playing.
 */
final class ProgressUpdateRunnable172 implements Runnable
{
	ProgressUpdateRunnable172(Audio121172 activity)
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
			activity.setTimeCurrent((position != -1) ? TimeFormatter.format(position) : "0:00");
			if (activity.audioService.isPlaying())
				activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
		}
	}

	final Audio121172 activity;
}

package com.CYNEREN.OUMKALTHOUM;

/**
 * Copies the service's playback position into the seek bar and time label of Audio121166, and posts
 * itself again a second later while playing.
 */
final class ProgressUpdater166 implements Runnable
{
	ProgressUpdater166(Audio121166 activity)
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

	final Audio121166 activity;
}

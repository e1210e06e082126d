/*
 * Moves the seek bar and the time label to the player's current position. While the player is
 * playing, it posts activity.positionUpdater on the seek bar to run again one second later.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdater8 implements Runnable
{
	final Audio121169 activity;

	ProgressUpdater8(final Audio121169 audio121169)
	{
		activity = audio121169;
	}

	@Override
	public final void run()
	{
		if (activity.audioService != null)
		{
			if (activity.seekBar != null)
			{
				int pos = activity.audioService.getPosition();
				// A position of -1 is still passed to the seek bar, but the label shows 0:00.
				if (pos != -1)
				{
					activity.seekBar.setProgress(pos);
					String text = TimeFormatter.format(pos);
					activity.setCurrentTime(text);
				}
				else
				{
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime("0:00");
				}
				if (activity.audioService.isPlaying())
					activity.seekBar.postDelayed(activity.positionUpdater,
						1000L);
			}
		}
	}
}

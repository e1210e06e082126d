/*
 * Copies the player position into Audio121190's seek bar and time text. It reposts
 * activity.progressUpdater every 1000 ms while playing.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdateRunnableTwo implements Runnable {
	final Audio121190 activity;

	public final void run()
	{
		if(activity.audioService == null)
			return;
		if(activity.seekBar != null)
		{
			int progress = activity.audioService.getPosition();
			// -1 still goes to the bar, but the text shows 0:00 instead of a formatted time.
			if(progress != -1)
			{
				activity.seekBar.setProgress(progress);
				activity.setTimeText(Audio121190.formatTime(progress));
			}
			else
			{
				activity.seekBar.setProgress(progress);
				activity.setTimeText("0:00");
			}
			// Keep updating once a second while playing
			if(activity.audioService.isPlaying())
				activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
		}
		else
		{
			// With no seek bar it only logs the state and does not reschedule.
			Audio121190.logPlayerState();
		}
	}

	ProgressUpdateRunnableTwo(Audio121190 audio) {
		activity = audio;
	}
}

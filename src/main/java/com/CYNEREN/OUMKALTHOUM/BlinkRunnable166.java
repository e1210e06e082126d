package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

/**
 * Blinks the current-time view of Audio121166 while playback is paused: each run swaps it between
 * visible and invisible. ProgressTimer runs it once a second.
 */
final class BlinkRunnable166 implements Runnable
{
	BlinkRunnable166(Audio121166 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if (activity.timeCurrent != null)
		{
			activity.timeCurrent.setVisibility(activity.infoRequested ? View.VISIBLE : View.INVISIBLE);
			activity.infoRequested = !activity.infoRequested;
		}
	}

	final Audio121166 activity;
}

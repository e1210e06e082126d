package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

/**
 * Blinks the current-time view of Audio121172 while playback is paused: each run swaps it between
 * visible and invisible. ProgressTimer runs it once a second.
 */
final class ProgressTickListener172 implements Runnable
{
	ProgressTickListener172(Audio121172 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if (activity.timeCurrent != null)
		{
			activity.timeCurrent.setVisibility(activity.metadataEnabled ? View.VISIBLE : View.INVISIBLE);
			activity.metadataEnabled = !activity.metadataEnabled;
		}
	}

	final Audio121172 activity;
}

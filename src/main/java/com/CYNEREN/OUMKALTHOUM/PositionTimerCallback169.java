package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

/**
 * Blinks the current-time view of Audio121169 while playback is paused: each run swaps it between
 * visible and invisible. ProgressTimer runs it once a second.
 */
final class PositionTimerCallback169 implements Runnable
{
	PositionTimerCallback169(Audio121169 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if (activity.currentTimeView != null)
		{
			activity.currentTimeView.setVisibility(activity.autoStartPending ? View.VISIBLE : View.INVISIBLE);
			activity.autoStartPending = !activity.autoStartPending;
		}
	}

	final Audio121169 activity;
}

package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class ToggleVisibilityTask implements Runnable
{
	final Audio121169 activity;

	ToggleVisibilityTask(final Audio121169 audio121169)
	{
		activity = audio121169;
	}

	@Override
	public final void run()
	{
		// Does nothing while currentTimeView is null. Each run applies blinkVisible and then flips it,
		// so repeated runs make the view blink.
		if (activity.currentTimeView != null)
		{
			if (activity.blinkVisible)
			{
				activity.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.blinkVisible = (activity.blinkVisible ? false : true);
		}
	}
}

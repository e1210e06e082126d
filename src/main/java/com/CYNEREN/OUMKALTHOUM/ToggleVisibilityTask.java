package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class ToggleVisibilityTask implements Runnable
{
	final Audio121143 activity;

	ToggleVisibilityTask(final Audio121143 audio121143)
	{
		activity = audio121143;
	}

	@Override
	public final void run()
	{
		// Does nothing while blinkView is null. Each run applies blinkVisible and then flips it,
		// so repeated runs make the view blink.
		if (activity.blinkView != null)
		{
			if (activity.blinkVisible)
			{
				activity.blinkView.setVisibility(View.VISIBLE);
			}
			else
			{
				activity.blinkView.setVisibility(View.INVISIBLE);
			}
			activity.blinkVisible = (activity.blinkVisible ? false : true);
		}
	}
}

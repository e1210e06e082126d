/*
 * Each run sets blinkView visible or invisible from blinkOn and then flips blinkOn, so repeated
 * runs alternate; a null blinkView is skipped.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnableThree implements Runnable {
	final Audio121191 activity;

	public final void run()
	{
		if(activity.blinkView != null)
		{
			if(activity.blinkOn)
				activity.blinkView.setVisibility(View.VISIBLE);
			else
				activity.blinkView.setVisibility(View.INVISIBLE);
			activity.blinkOn = !activity.blinkOn;
		}
	}

	BlinkRunnableThree(Audio121191 audio)
	{
		activity = audio;
	}
}

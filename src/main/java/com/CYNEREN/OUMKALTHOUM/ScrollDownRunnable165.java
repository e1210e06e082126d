package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll position of the track info text of Audio121165.
 */
final class ScrollDownRunnable165 implements Runnable
{
	ScrollDownRunnable165(Audio121165 activity, ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}

	final Audio121165 activity;
	final ScrollView scrollView;
}

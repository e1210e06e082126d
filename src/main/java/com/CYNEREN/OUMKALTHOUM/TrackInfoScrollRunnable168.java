package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll position of the track info text of Audio121168.
 */
final class TrackInfoScrollRunnable168 implements Runnable
{
	TrackInfoScrollRunnable168(Audio121168 activity, ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}

	final Audio121168 activity;
	final ScrollView scrollView;
}

/*
 * Scrolls the given ScrollView to the activity's stored trackInfoScrollY, with x at 0. The value
 * is read when the runnable runs.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToPosition2 implements Runnable
{
	final Audio121143 activity;
	final ScrollView scrollView;

	ScrollToPosition2(final Audio121143 audio121143, final ScrollView scrollView)
	{
		activity = audio121143;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}

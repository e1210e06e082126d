/*
 * Moves the given ScrollView to the activity's trackInfoScrollY, using the value current at the
 * time run executes.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
	final Audio121153 activity;
	final ScrollView scrollView;

	ScrollToRunnable(Audio121153 audio121153, ScrollView scrollView) {
		this.activity = audio121153;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
	}
}

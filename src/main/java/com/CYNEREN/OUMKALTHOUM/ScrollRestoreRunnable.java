/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY, which is read when run
 * executes, not when the runnable is created.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollRestoreRunnable implements Runnable {
	final Audio121154 activity;
	final ScrollView scrollView;

	ScrollRestoreRunnable(Audio121154 audio121154, ScrollView scrollView) {
		this.activity = audio121154;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
	}
}

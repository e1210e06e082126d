/*
 * Scrolls the view to Audio121190's infoScrollY, read when run rather than when posted; x stays 0.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5 implements Runnable {
	final ScrollView scrollView;
	final Audio121190 activity;

	public final void run() {
		scrollView.scrollTo(0, activity.infoScrollY);
	}

	ScrollToPositionRunnable5(Audio121190 audio, ScrollView view) {
		activity = audio;
		scrollView = view;
	}
}

/*
 * Scrolls the given ScrollView to the left edge at trackInfoScrollY, which is read when run()
 * executes, not at construction.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class AudioActivity118ScrollRunnable implements Runnable {
	final Audio121118 audio;
	final ScrollView view;

	AudioActivity118ScrollRunnable(final Audio121118 activity, ScrollView view) {
		audio = activity;
		this.view = view;
	}

	@Override
	public final void run() {
		view.scrollTo(0, audio.trackInfoScrollY);		
	}
}

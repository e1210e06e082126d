/*
 * Scrolls the given ScrollView to the left edge at scrollY, which is read when run() executes, not
 * at construction.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class AudioActivity119ScrollRunnable implements Runnable {
	final Audio121119 audio;
	final ScrollView view;

	AudioActivity119ScrollRunnable(final Audio121119 activity, ScrollView view) {
		audio = activity;
		this.view = view;
	}

	@Override
	public final void run() {
		view.scrollTo(0, audio.scrollY);		
	}
}

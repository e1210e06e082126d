package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

// Restores the saved scroll position of the track info view
final class ScrollRunnable6 implements Runnable {
	final ScrollView scrollView;
	final Audio121193 audio;

	ScrollRunnable6(Audio121193 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// Only the vertical offset is restored; horizontal always returns to 0.
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}

/*
 * Scrolls the given view to the activity's scrollPosition, read when run, keeping x at 0.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollRunnable5 implements Runnable {
	final Audio121191 audio;
	final ScrollView scrollView;
	
	ScrollRunnable5(Audio121191 audio, ScrollView view) {
		this.audio = audio;
		this.scrollView = view;
	}
	
    @Override
	public final void run() {
    	scrollView.scrollTo(0, audio.scrollPosition);
	}
}

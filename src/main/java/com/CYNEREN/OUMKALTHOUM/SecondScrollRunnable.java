/*
 * Scrolls the given view vertically to the activity's scrollPosition as it stands at run time,
 * with x fixed at 0.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class SecondScrollRunnable implements Runnable {
	final Audio121192 audio;
	final ScrollView scrollView;
	
	SecondScrollRunnable(Audio121192 audio, ScrollView view) {
		this.audio = audio;
		this.scrollView = view;
	}
	
    @Override
	public final void run() {
    	scrollView.scrollTo(0, audio.scrollPosition);
	}
}

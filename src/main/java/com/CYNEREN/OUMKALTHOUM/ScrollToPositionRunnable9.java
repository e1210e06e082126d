/*
 * Scrolls the given ScrollView vertically to Audio121146.scrollY with x fixed at 0; the offset is
 * read at run time, not at construction.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

// Update the scroll position.
final class ScrollToPositionRunnable9 implements Runnable {
		final Audio121146 player;
		final ScrollView sv;
		
		ScrollToPositionRunnable9(Audio121146 activity, ScrollView view) {
			player = activity;
			sv = view;
		}
		
		@Override
		public final void run() {
			sv.scrollTo(0, player.scrollY);
		}
}

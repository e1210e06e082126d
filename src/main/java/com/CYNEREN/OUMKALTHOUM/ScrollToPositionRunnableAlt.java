/*
 * Scrolls the given ScrollView vertically to Audio121147.trackInfoScrollY with x kept at 0; the
 * offset is read when run, not when built.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

// Update the scroll position.
final class ScrollToPositionRunnableAlt implements Runnable {
		final Audio121147 player;
		final ScrollView sv;
		
		ScrollToPositionRunnableAlt(Audio121147 activity, ScrollView view) {
			player = activity;
			sv = view;
		}
		
		@Override
		public final void run() {
			sv.scrollTo(0, player.trackInfoScrollY);
		}
}

/*
 * Restores the saved vertical scroll position of the track info ScrollView.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class PlayerScrollRunnable implements Runnable {

	final Audio121124 activity;
	final ScrollView scrollView;

    /**
     * Create scroller
     */
    PlayerScrollRunnable(Audio121124 activity, ScrollView scrollView) {
        this.activity = activity;
    	this.scrollView = scrollView;
    }
    
    /**
     * Scroll to saved position
     */
    @Override
    public final void run() {
        
        // Always scrolls to x = 0 and y = activity.trackInfoScrollY.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}

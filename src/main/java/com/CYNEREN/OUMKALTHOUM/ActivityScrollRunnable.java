/*
 * Scrolls the track info ScrollView vertically to the activity's saved trackInfoScrollY.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

/**
 * Scrollview scroller
 */
final class ActivityScrollRunnable implements Runnable {
    
    final Audio121121 activity;
    final ScrollView scrollView;
    
    /**
     * Create scroller
     */
    ActivityScrollRunnable(Audio121121 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }
    
    /**
     * Scroll to saved position
     */
    @Override
    public final void run() {
        // The x offset is always 0; only the vertical position is restored.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}

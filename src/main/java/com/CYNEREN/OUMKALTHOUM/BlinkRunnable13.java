package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

/**
 * Blinker
 */
final class BlinkRunnable13 implements Runnable {
    
    final Audio121124 activity;
    
    /**
     * Create blinker
     */
    BlinkRunnable13(Audio121124 activity) {
        this.activity = activity;
    }
    
    /**
     * Toggle the time view's visibility
     */
    @Override
    public final void run() {
        
        if(activity.currentTimeView != null) {
        	if (activity.blinkVisible)
        		activity.currentTimeView.setVisibility(View.VISIBLE);
        	else
        		activity.currentTimeView.setVisibility(View.INVISIBLE);
        	// Each run flips blinkVisible, so successive runs alternate visible and invisible;
        	// nothing here schedules the next run.
        	activity.blinkVisible = !activity.blinkVisible;
        }
    }
}

/*
 * Copies the service's playback position into the seek bar and the time label, and repeats once a
 * second while playback continues.
 */
package com.CYNEREN.OUMKALTHOUM;

/**
 * Progress updater
 */
final class ProgressUpdateRunnable10 implements Runnable {
    
    final Audio121124 activity;
    
    /**
     * Create progress updater
     */
    ProgressUpdateRunnable10(Audio121124 activity) {
        this.activity = activity;
    }
    
    /**
     * Update progress
     */
    @Override
    public final void run() {
        
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
            	int position = activity.audioService.getPosition();
                // A position of -1 shows 0:00 in the label, while the bar still receives -1.
                if (position != -1) {
                	activity.seekBar.setProgress(position);
                	activity.setCurrentTime(Audio121124.formatTime(position));
                } else {
                	activity.seekBar.setProgress(position);
                	activity.setCurrentTime("0:00");
                }
                // Reposts activity.positionUpdater every 1000 ms, but only while playing; once
                // playback stops, the cycle ends until something posts it again.
                if (activity.audioService.isPlaying())
                	activity.seekBar.postDelayed(activity.positionUpdater, 1000);
            } else {
                // There is no seek bar to update yet, so only this call runs.
                Audio121124.isSeekBarRefreshable();
            }
        }
    }
}

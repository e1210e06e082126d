/*
 * A seek-bar tick for Audio121148. It moves the bar to the service's position, updates the time
 * text, and posts activity.progressUpdater again after 1000 ms while the service is playing. A
 * null service or seek bar ends the tick without any change.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressRunnable4 implements Runnable {
    
    final Audio121148 activity;
    
    ProgressRunnable4(Audio121148 activity) {
        this.activity = activity;
    }
    
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pos = activity.audioService.getPosition();
                // A -1 position is still passed to setProgress, but the text shows 0:00 rather
                // than a formatted -1.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTimeText(TimeFormatter.format(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTimeText("0:00");
                }
                
                // A paused or stopped player ends the chain of 1000 ms ticks.
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000);
                }
            } else {
            }
        }
    }
}

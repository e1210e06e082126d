/*
 * Moves the seek bar and time text to the service's current position, then posts the activity's
 * seekUpdater again after 1000 ms while the service is playing. Nothing happens without a service
 * or a seek bar.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdateRunnable2 implements Runnable {
        
        final Audio121173 activity;
        
        ProgressUpdateRunnable2(Audio121173 activity) {
                this.activity = activity;
        }

        public final void run() {
                if (this.activity.audioService != null) {
                        if (this.activity.seekBar != null) {
                                int offset = this.activity.audioService.getPosition();
                                // A position of -1 is still passed to the bar as is, but the text
                                // shows 0:00 instead of formatTime(-1).
                                if (offset != -1) {
                                        this.activity.seekBar.setProgress(offset);
                                        this.activity.setCurrentTimeText(this.activity
                                                .formatTime(offset));
                                } else {
                                        this.activity.seekBar.setProgress(offset);
                                        this.activity.setCurrentTimeText(
                                                "0:00");
                                }
                                // When paused or stopped nothing is reposted, so the updates stop
                                // until seekUpdater is posted again from elsewhere.
                                if (this.activity.audioService.isPlaying()) {
                                        // check progress again after short delay
                                        this.activity.seekBar
                                                .postDelayed(this.activity.seekUpdater, 
                                                1000);
                                }
                        }
                }
        }
        
}

/*
 * A seek-bar tick for Audio121149. It sets the bar and time text from the service's position and
 * reposts activity.seekBarUpdater after 1000 ms while playing. With the service present but no
 * seek bar, it calls Audio121149.access$4000() instead.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressRunnableTwo implements Runnable {
    
    final Audio121149 activity;
    
    ProgressRunnableTwo(Audio121149 activity) {
        this.activity = activity;
    }
    
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pos = activity.audioService.getPosition();
                // A position of -1 is passed to setProgress as is, while the text falls back to
                // 0:00.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(Audio121149.formatTime(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime("0:00");
                }
                
                // Once playback stops, the 1000 ms chain ends here.
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.seekBarUpdater, 1000);
                }
            } else {
                Audio121149.access$4000();
            }
        }
    }
}

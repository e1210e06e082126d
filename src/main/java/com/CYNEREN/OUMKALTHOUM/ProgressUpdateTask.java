/*
 * Sets the seek bar and the current-time text from the service position, then posts
 * activity.seekUpdater 1000 ms later while the service is playing. Updates therefore stop once
 * playback stops.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdateTask implements Runnable {
    final Audio121168 activity;

    ProgressUpdateTask(Audio121168 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int audioProgress = activity.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the text shows 0:00
                // instead of a formatted -1.
                if (audioProgress != -1) {
                    activity.seekBar.setProgress(audioProgress);
                    activity.setCurrentTime(TimeFormatter.format(audioProgress));
                } else {
                    activity.seekBar.setProgress(audioProgress);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.seekUpdater, 1000);
                }
            }
        }
    }
}

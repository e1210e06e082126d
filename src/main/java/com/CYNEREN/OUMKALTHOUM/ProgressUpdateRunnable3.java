/*
 * Copies the service's playback position into the seek bar and current-time label, then reposts
 * itself every second while the service is playing, so the loop stops by itself once playback
 * stops.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdateRunnable3 implements Runnable {
    final Audio121176 activity;

    ProgressUpdateRunnable3(Audio121176 audio1176) {
        activity = audio1176;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int i = activity.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the label shows 0:00
                // instead of a formatted time.
                if (i != -1) {
                    activity.seekBar.setProgress(i);
                    activity.setTimeCurrent(TimeFormatter.format(i));
                } else {
                    activity.seekBar.setProgress(i);
                    activity.setTimeCurrent("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    // The repost uses the activity's progressUpdater, not this instance, and needs
                    // a non-null seek bar to run.
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                }
            }
        }
    }
}

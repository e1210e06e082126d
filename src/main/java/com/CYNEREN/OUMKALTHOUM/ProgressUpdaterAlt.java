/*
 * Copies the audio service position into the seek bar and the time label. It reposts itself via
 * activity.seekBarUpdater every second while playing, so pausing or stopping ends the loop.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdaterAlt implements Runnable {

    final Audio121121 activity;

    ProgressUpdaterAlt(Audio121121 audio) {
        activity = audio;
    }

    @Override
    public final void run() {
        // With no service or no seek bar, run returns without rescheduling.
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pos = activity.audioService.getPosition();

                // -1 still reaches setProgress, while the label falls back to 0:00.
                if (pos != -1) {
                    // Update the UI
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(TimeFormatter.format(pos));
                }
                else {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime("0:00");
                }

                if (activity.audioService.isPlaying()) {
                    // Repeat this operation in 1s (only if we're still playing though!)
                    activity.seekBar.postDelayed(activity.seekBarUpdater, 1000);
                }
            }
        }
    }

}

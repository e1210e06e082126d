/*
 * Sets the seek bar and the current-time text from the audio service's position. While the service
 * keeps playing, it reposts activity.progressRunnable one second later, which gives a
 * self-rescheduling ticker that stops once playback stops.
 */
package com.CYNEREN.OUMKALTHOUM;

    class ProgressUpdateRunnable15 implements Runnable {
        final Audio121153 activity;

        ProgressUpdateRunnable15(Audio121153 activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (activity.audioService != null) {
                if (activity.seekBar != null) {
                    int position = activity.audioService.getPosition();
                    // A position of -1 is shown as 0:00 instead of being formatted.
                    if (position == -1) {
                        activity.seekBar.setProgress(position);
                        activity.setCurrentTimeText("0:00");
                    } else {
                        activity.seekBar.setProgress(position);
                        activity.setCurrentTimeText(TimeFormatter.format(position));
                    }
                    if (activity.audioService.isPlaying()) {
                        activity.seekBar.postDelayed(activity.progressRunnable, 1000);
                    }
                }
            }
        }
    }

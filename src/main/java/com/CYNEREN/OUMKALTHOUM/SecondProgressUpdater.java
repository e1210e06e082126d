/*
 * Keeps the seek bar and time text of Audio121127 in step with the player. Each run reads the
 * position once, and while playing it reposts itself every second. The loop ends as soon as
 * playback stops or the seek bar is gone.
 */
package com.CYNEREN.OUMKALTHOUM;

final class SecondProgressUpdater implements Runnable {
    final Audio121127 activity;

    SecondProgressUpdater(Audio121127 audio121127) {
        this.activity = audio121127;
    }

    @Override
    public void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // A position of -1 shows 0:00 rather than a formatted time, though the bar is
                // still given -1.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    // Reposts the runnable held in seekUpdater rather than this, so the loop runs
                    // only while that field holds a runnable.
                    this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000L);
                }
            } else {
            }
        }
    }
}

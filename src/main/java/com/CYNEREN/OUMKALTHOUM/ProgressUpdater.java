/*
 * Copies the player position of Audio121175 into the seek bar and the elapsed time text. It
 * reposts itself each second while playing, so a single post starts a loop that ends by itself
 * when playback stops.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdater implements Runnable {
    final Audio121175 activity;

    ProgressUpdater(Audio121175 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.service != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.service.getPosition();
                // -1 is shown as 0:00 rather than formatted, though the bar still receives -1.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.service.isPlaying()) {
                    // Reposts whatever progressUpdater holds rather than this, so the loop
                    // continues only while that field holds a runnable.
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
                }
            }
        }
    }
}

/*
 * Copies the service's playback position into the seek bar and the time label, then posts
 * owner.progressUpdater again after 1000 ms while the service is playing. Without a service or a
 * seek bar nothing happens, and no repost is made.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdateRunnable19 implements Runnable {
    final Audio121160 owner;

    ProgressUpdateRunnable19(Audio121160 audio) {
        this.owner = audio;
    }

    @Override
    public final void run() {
        if (this.owner.audioService != null) {
            int position;
            if (this.owner.seekBar != null) {
                position = this.owner.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the label shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    this.owner.seekBar.setProgress(position);
                    this.owner.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.owner.seekBar.setProgress(position);
                    this.owner.setCurrentTime("0:00");
                }
                // Once the service stops playing, the chain of reposts ends, and it has to be
                // posted again to resume updates.
                if (this.owner.audioService.isPlaying()) {
                    this.owner.seekBar.postDelayed(this.owner.progressUpdater, 1000);
                    return;
                }
                return;
            }
        }
    }
}

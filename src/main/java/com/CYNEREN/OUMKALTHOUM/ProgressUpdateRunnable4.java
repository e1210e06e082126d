/*
 * Copies the service's playback position to the seek bar and the time label. While playback
 * continues, it schedules the activity's progressUpdater again after 1000 ms.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdateRunnable4 implements Runnable {
    final Audio121179 audio;

    ProgressUpdateRunnable4(Audio121179 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        int progress;
        // With no service or no seek bar, nothing is shown and nothing is scheduled, so the update
        // chain ends here.
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                progress = this.audio.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the label shows 0:00
                // instead of a formatted time.
                if (progress != -1) {
                    this.audio.seekBar.setProgress(progress);
                    this.audio.setCurrentTime(TimeFormatter.format(progress));
                } else {
                    this.audio.seekBar.setProgress(progress);
                    this.audio.setCurrentTime("0:00");
                }
                // Reposts itself every second only while isPlaying() holds; once it stops, it runs again
                // only if posted from elsewhere.
                if (this.audio.audioService.isPlaying()) {
                    // What is posted is the activity's progressUpdater field, not this instance,
                    // so whatever that field holds runs next.
                    this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000);
                    return;
                }
                return;
            }
        }
    }
}

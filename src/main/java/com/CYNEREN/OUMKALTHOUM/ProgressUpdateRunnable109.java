/*
 * Updates the seek bar and current-time text of an Audio121109 screen from the service position.
 * While the service is playing, it posts activity.progressRunnable again 1000 ms later, so the
 * updates stop once playback stops.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdateRunnable109 implements Runnable {
    final Audio121109 activity;

    ProgressUpdateRunnable109(final Audio121109 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                final int position = this.activity.audioService.getPosition();
                // A position of -1 shows 0:00 as the time text.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText(TimeFormatter.format(position));
                }
                else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
                }
            }
            else {
                this.activity.updatePlaybackControls();
            }
        }
    }
}

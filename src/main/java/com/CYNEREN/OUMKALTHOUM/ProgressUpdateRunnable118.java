/*
 * Sets the seek bar and time text from the player's position. It then reposts
 * audio.positionUpdater after 1000 ms while the player is playing.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdateRunnable118 implements Runnable {
    final Audio121118 audio;

    ProgressUpdateRunnable118(Audio121118 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.audioService.getPosition();
                // A position of -1 is still passed to the bar, but the text shows "0:00" instead
                // of a formatted time.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTimeText("0:00");
                }
                // Reposting only while playing means a pause or stop ends the loop, and something
                // must post the updater again to resume. A null service or seek bar also ends it.
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.positionUpdater, 1000);
                    return;
                }
                return;
            }
        }
    }
}

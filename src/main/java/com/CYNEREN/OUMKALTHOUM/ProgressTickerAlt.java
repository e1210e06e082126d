/*
 * Copies the service's playback position into the seek bar and elapsed-time label. While playback
 * continues, it posts player.progressUpdater again after 1000 ms.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressTickerAlt implements Runnable {
    final Audio121162 player;

    ProgressTickerAlt(Audio121162 audio121162) {
        this.player = audio121162;
    }

    @Override
    public final void run() {
        if (this.player.audioService != null) {
            if (this.player.seekBar != null) {
                int current = this.player.audioService.getPosition();
                // A position of -1 is still written to the seek bar, but the label shows "0:00"
                // instead of a formatted -1.
                if (current != -1) {
                    this.player.seekBar.setProgress(current);
                    this.player.setTimeCurrent(TimeFormatter.format(current));
                } else {
                    this.player.seekBar.setProgress(current);
                    this.player.setTimeCurrent("0:00");
                }
                // When playback stops, no repost happens and the chain ends. Something else must
                // post the runnable again to resume updates.
                if (this.player.audioService.isPlaying()) {
                    this.player.seekBar.postDelayed(this.player.progressUpdater, 1000);
                }
            }
        }
    }
}

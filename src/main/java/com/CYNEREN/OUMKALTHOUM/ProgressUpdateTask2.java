/*
 * Refreshes the seek bar and elapsed time from the player service's position, then reposts the
 * activity's progressRunnable one second later while the service is playing.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdateTask2 implements Runnable {
    final Audio121182 player;

    ProgressUpdateTask2(Audio121182 audio) {
        this.player = audio;
    }

    @Override
    public final void run() {
        if (this.player.audioService != null) {
            if (this.player.seekBar != null) {
                int position = this.player.audioService.getPosition();
                // A position of -1 is still passed to the seek bar as is, but the text shows 0:00
                // instead of a formatted value.
                if (position != -1) {
                    this.player.seekBar.setProgress(position);
                    this.player.setCurrentTime(Audio121182.formatTime(position));
                } else {
                    this.player.seekBar.setProgress(position);
                    this.player.setCurrentTime("0:00");
                }

                // Once the service stops playing the loop ends, so updates resume only when the
                // runnable is posted again from elsewhere.
                if (this.player.audioService.isPlaying()) {
                    this.player.seekBar.postDelayed(this.player.progressRunnable, 1000L);
                }
            }
        }
    }
}

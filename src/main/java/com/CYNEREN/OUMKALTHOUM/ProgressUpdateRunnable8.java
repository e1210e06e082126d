/*
 * Copies the service's position to the seek bar and time label. While the service plays, it
 * reposts progressUpdater one second later, so the loop ends once playback stops. Without a seek
 * bar it defers to updateSeekBar, and without a service it does nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdateRunnable8 implements Runnable {
    final Audio121195 player;

    ProgressUpdateRunnable8(Audio121195 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int position = player.audioService.getPosition();
                // A position of -1 is still passed to the bar, but the label shows 0:00 instead of
                // a formatted time.
                if (position != -1) {
                    player.seekBar.setProgress(position);
                    player.setTimeCurrent(Audio121195.formatTime(position));
                } else {
                    player.seekBar.setProgress(position);
                    player.setTimeCurrent("0:00");
                }
                if (player.audioService.isPlaying()) {
                    player.seekBar.postDelayed(player.progressUpdater, 1000);
                }
            } else {
                player.updateSeekBar();
            }
        }
    }
}

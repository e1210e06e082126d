/*
 * Updates the seek bar once per run. It reads the playback position, shows it on the bar and as
 * formatted text, and reposts itself through seekUpdater after 1000 ms only while the service is
 * playing, so updates stop with playback.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdater2
implements Runnable {

    ProgressUpdater2(Audio121180 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int i = player.audioService.getPosition();
                // A position of -1 still goes to the bar, but the text shows 0:00.
                if (i != -1) {
                    player.seekBar.setProgress(i);
                    player.setCurrentTime(Audio121180.formatTime(i));
                } else {
                    player.seekBar.setProgress(i);
                    player.setCurrentTime("0:00");
                }
                if (player.audioService.isPlaying()) {
                    player.seekBar.postDelayed(player.seekUpdater, 1000L);
                }
            }
        }
    }

    final Audio121180 player;
}

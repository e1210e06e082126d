/*
 * Updates the seek bar and current time from the audio service's position. While playing, it
 * reposts seekBarUpdater one second later; with no seek bar yet, it calls updateSeekBar instead.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressRunnable implements Runnable {

    ProgressRunnable(Audio121197 player) { this.player = player; }

    @Override
    public void run() {
        if (player.audioService == null) return;

        if (player.seekBar != null) {
            int currentPos = player.audioService.getPosition();
            // A position of -1 shows "0:00" rather than a formatted time.
            if (currentPos != -1) {
                player.seekBar.setProgress(currentPos);
                player.setCurrentTime(TimeFormatter.format(currentPos));
            } else {
                player.seekBar.setProgress(currentPos);
                player.setCurrentTime("0:00");
            }

            if (player.audioService.isPlaying()) {
                player.seekBar.postDelayed(player.seekBarUpdater, 1000);
            }
        } else {
            // Views not ready yet
            player.updateSeekBar();
        }
    }

    final Audio121197 player;
}

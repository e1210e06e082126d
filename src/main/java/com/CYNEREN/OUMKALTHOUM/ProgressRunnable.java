package com.CYNEREN.OUMKALTHOUM;

/**
 * Updates the seek bar and elapsed time, rescheduling itself every 1000 ms while playing.
 */
final class ProgressRunnable implements Runnable {

    ProgressRunnable(Audio121175 audio121175) { player = audio121175; }

    @Override
    public void run() {
        if (player.service == null) return;

        if (player.seekBar != null) {
            int currentPos = player.service.getPosition();
            // A position of -1 still reaches the bar unchanged, but the label shows 0:00 instead
            // of formatting it.
            if (currentPos != -1) {
                player.seekBar.setProgress(currentPos);
                player.setCurrentTime(TimeFormatter.format(currentPos));
            } else {
                player.seekBar.setProgress(currentPos);
                player.setCurrentTime("0:00");
            }

            // Once playback stops the loop ends; progressUpdater has to be posted again to restart
            // it.
            if (player.service.isPlaying()) {
                player.seekBar.postDelayed(player.progressUpdater, 1000);
            }
        }
    }

    final Audio121175 player;
}

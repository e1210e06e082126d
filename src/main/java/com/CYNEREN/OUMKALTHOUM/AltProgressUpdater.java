/*
 * Refreshes the seek bar once per run. It reads the service position, shows it on the bar and as
 * text, and reposts itself through seekUpdater after 1000 ms only while the service is playing, so
 * the loop ends when playback stops.
 */
package com.CYNEREN.OUMKALTHOUM;

final class AltProgressUpdater
implements Runnable {

    final Audio121181 player;

    AltProgressUpdater(Audio121181 player) {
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
                    player.setCurrentTimeText(TimeFormatter.format(i));
                } else {
                    player.seekBar.setProgress(i);
                    player.setCurrentTimeText("0:00");
                }
                if (player.audioService.isPlaying()) {
                    player.seekBar.postDelayed(player.seekUpdater, 1000L);
                }
            }
        }
    }
}

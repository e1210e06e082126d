/*
 * Refreshes the seek bar and time label from the service position and, while playing, posts
 * progressUpdater again one second later on the seek bar.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressRunnableV2 implements Runnable {

    ProgressRunnableV2(Audio121178 audio121178) { player = audio121178; }

    @Override
    public void run() {
        // With no service or no seek bar, nothing updates and nothing is reposted, so the loop
        // stops until it is posted again.
        if (player.audioService == null) return;

        if (player.seekBar != null) {
            int currentPos = player.audioService.getPosition();
            if (currentPos != -1) {
                player.seekBar.setProgress(currentPos);
                player.setTimeCurrent(TimeFormatter.format(currentPos));
            } else {
                player.seekBar.setProgress(currentPos);
                player.setTimeCurrent("0:00");
            }

            if (player.audioService.isPlaying()) {
                player.seekBar.postDelayed(player.progressUpdater, 1000);
            }
        }
    }

    final Audio121178 player;
}

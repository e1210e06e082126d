/*
 * Updates progress for Audio121170: it copies the player position into the seek bar and time
 * label, then posts progressRunnable on the seek bar one second later. Because reposting happens
 * only while the player is playing, the loop ends when playback stops.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdateRunnable implements Runnable {
    final Audio121170 audio;
    
    ProgressUpdateRunnable(Audio121170 activity) {
        audio = activity;
    }

    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int i = audio.audioService.getPosition();
                // A position of -1 still goes to setProgress unchanged, but the label shows 0:00
                // instead of a formatted time.
                if (i != -1) {
                    audio.seekBar.setProgress(i);
                    audio.setTimeCurrent(Audio121170.formatTime(i));
                } else {
                    audio.seekBar.setProgress(i);
                    audio.setTimeCurrent("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
                }
            }
        }
    }
}

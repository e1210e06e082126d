/*
 * Moves the seek bar and the elapsed-time text to the playback position. While the service is
 * playing, it posts progressRunnable again after 1000 ms.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdateRunnable7 implements Runnable {
    final Audio121189 audio;

    ProgressUpdateRunnable7(Audio121189 audio) {
        this.audio = audio;
    }

    public final void run() {
            if (audio.audioService != null) {
                if (audio.seekBar != null) {
                    int currentTime = audio.audioService.getPosition();

                    // A position of -1 still goes to the seek bar, but the text shows 0:00 instead
                    // of a formatted time.
                    if (currentTime != -1) {
                        audio.seekBar.setProgress(currentTime);
                        audio.setCurrentTimeText(com.CYNEREN.OUMKALTHOUM.Audio121189.formatTime(currentTime));
                    } else {
                        audio.seekBar.setProgress(currentTime);
                        audio.setCurrentTimeText("0:00");
                    }

                    // Once playback stops nothing is reposted, so updates resume only if
                    // progressRunnable is posted again.
                    if (audio.audioService.isPlaying()) {
                        audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
                    }
                } else {
                    // Without a seek bar, syncPlaybackState is called instead and nothing is
                    // reposted.
                    com.CYNEREN.OUMKALTHOUM.Audio121189.syncPlaybackState();
                }
            }
    }
}

/*
 * Copies the service's playback position into the seek bar and the current-time label. While the
 * service is playing, it reposts progressUpdater on the seek bar one second later, so the loop
 * ends once playback is no longer playing.
 */
package com.CYNEREN.OUMKALTHOUM;

/** Progress update runnable */
final class ProgressUpdateRunnable12 implements Runnable {
        final Audio121141 audio;
        
        ProgressUpdateRunnable12(Audio121141 audio) {
            this.audio = audio;
        }
        
        @Override
        public void run() {
            if (audio.audioService == null) {
                // Service not connected yet, don't update or reschedule
                return;
            }
            
            if (audio.seekBar != null) {
                int pos = audio.audioService.getPosition();
                // A position of -1 means none is known. The bar still receives -1, which SeekBar
                // clamps to its minimum, and the label shows 0:00.
                if (pos != -1) {  // Valid position
                    audio.seekBar.setProgress(pos);
                    audio.setTimeCurrent(TimeFormatter.format(pos));
                } else {
                    audio.seekBar.setProgress(pos);
                    audio.setTimeCurrent("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    // The field progressUpdater is posted rather than this, so whichever runnable
                    // that field holds continues the loop. No repost happens without a seek bar or
                    // service.
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000);
                }
            } else {
                // No seek bar yet, refresh the controls instead
            }
        }
    }

package com.CYNEREN.OUMKALTHOUM;

/** Runnable that updates the seek bar progress during playback. */
final class ProgressUpdateRunnableForPlaylist implements Runnable {
    final Audio121174 ref18;

    ProgressUpdateRunnableForPlaylist(Audio121174 owner) { ref18 = owner; }

    @Override
    public final void run() {
        // Without a playback service nothing is updated and no further update is scheduled.
        if (ref18.audioService == null) {
            return;
        }
        if (ref18.seekBar != null) {
            int pos = ref18.audioService.getPosition();
            // A position of -1 is still passed to the bar, but the label shows 0:00 instead of a
            // formatted time.
            if (pos != -1) {
                ref18.seekBar.setProgress(pos);
                ref18.setTimeCurrent(Audio121174.formatTime(pos));
            } else {
                ref18.seekBar.setProgress(pos);
                ref18.setTimeCurrent("0:00");
            }
            // Continue updating while playing
            if (ref18.audioService.isPlaying()) {
                // A new update is queued only while playing, so updates stop once playback pauses
                // or stops.
                ref18.seekBar.postDelayed(ref18.progressUpdater, 1000);
            }
        }
    }
}

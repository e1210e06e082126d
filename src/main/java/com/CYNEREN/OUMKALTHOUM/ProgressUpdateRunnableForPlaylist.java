/*
 * Copies the audio service's playback position into the seek bar and current-time label on each
 * run. While playing, it posts activity.progressUpdater on the seek bar one second later, so
 * updates stop once playback stops or the service is null.
 */
package com.CYNEREN.OUMKALTHOUM;

/** Runnable that updates the seek bar progress during playback. */
final class ProgressUpdateRunnableForPlaylist implements Runnable {
    final Audio121174 activity;

    ProgressUpdateRunnableForPlaylist(Audio121174 owner) { activity = owner; }

    @Override
    public final void run() {
        if (activity.audioService == null) {
            return;
        }
        if (activity.seekBar != null) {
            int pos = activity.audioService.getPosition();
            // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of a
            // formatted time.
            if (pos != -1) {
                activity.seekBar.setProgress(pos);
                activity.setTimeCurrent(Audio121174.formatTime(pos));
            } else {
                activity.seekBar.setProgress(pos);
                activity.setTimeCurrent("0:00");
            }
            // Continue updating while playing
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.progressUpdater, 1000);
            }
        }
    }
}

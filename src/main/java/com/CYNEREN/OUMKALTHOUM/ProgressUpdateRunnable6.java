/*
 * Polls the service's position into the seek bar and the time label. While playing, it posts
 * itself again one second later, so the loop ends by itself after a pause or stop.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdateRunnable6 implements Runnable {
    final Audio121186 activity;

    ProgressUpdateRunnable6(Audio121186 audio121186) {
        activity = audio121186;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int currentPosition = activity.audioService.getPosition();
                // A position of -1 is still written to the seek bar as it is, but the label shows
                // 0:00 instead of a formatted negative time.
                if (currentPosition != -1) {
                    activity.seekBar.setProgress(currentPosition);
                    activity.setTimeCurrent(TimeFormatter.format(currentPosition));
                } else {
                    activity.seekBar.setProgress(currentPosition);
                    activity.setTimeCurrent("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000);
                    return;
                }
                return;
            }
            // When the service is bound but there is no seek bar, it calls refreshSeekBar and does
            // not repost.
            activity.refreshSeekBar();
        }
    }
}

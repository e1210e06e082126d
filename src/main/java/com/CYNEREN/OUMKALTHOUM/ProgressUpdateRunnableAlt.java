/*
 * Polls the service's position into the seek bar and the current-time text. While playing, it
 * posts itself again one second later, so the loop ends by itself after a pause or stop.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdateRunnableAlt implements Runnable {
    final Audio121188 activity;

    ProgressUpdateRunnableAlt(Audio121188 audio121188) {
        activity = audio121188;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int currentPosition = activity.audioService.getPosition();
                // A position of -1 is still written to the seek bar as it is, but the text shows
                // 0:00 instead of a formatted negative time.
                if (currentPosition != -1) {
                    activity.seekBar.setProgress(currentPosition);
                    activity.setCurrentTimeText(TimeFormatter.format(currentPosition));
                } else {
                    activity.seekBar.setProgress(currentPosition);
                    activity.setCurrentTimeText("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000);
                    return;
                }
                return;
            }
            // When the service is bound but there is no seek bar, it calls refreshPlaybackUi and
            // does not repost.
            activity.refreshPlaybackUi();
        }
    }
}

/*
 * Updates Audio121183's seek bar and time text from the service position. While playing, it
 * reposts seekBarUpdater to run again after 1000 ms, so updates repeat until playback stops.
 * Without a seek bar it calls updateSeekBar instead.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdater3 implements Runnable {
    final Audio121183 activity;

    ProgressUpdater3(Audio121183 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int i = activity.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the text shows 0:00.
                if (i != -1) {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTimeText(TimeFormatter.format(i));
                } else {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTimeText("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.seekBarUpdater, 1000L);
                }
            } else {
                activity.updateSeekBar();
            }
        }
    }
}

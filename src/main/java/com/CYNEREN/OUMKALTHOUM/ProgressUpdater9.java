/*
 * Updates the Audio121155 seek bar and elapsed-time label from the AudioService position, and
 * reposts the updater every second while the service is playing.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdater9 implements Runnable {
  final Audio121155 activity;

  ProgressUpdater9(Audio121155 audio1155) {
    activity = audio1155;
  }

  @Override
  public final void run() {
    if (activity.mAudioService != null) {
      if (activity.mSeekBar != null) {
        int i = activity.mAudioService.getPosition();
        // A position of -1 is still passed to setProgress, but the label shows 0:00 rather than a
        // formatted time.
        if (i != -1) {
          activity.mSeekBar.setProgress(i);
          activity.setTimeCurrent(Audio121155.formatTime(i));
        } else {
          activity.mSeekBar.setProgress(i);
          activity.setTimeCurrent("0:00");
        }
        // Once isPlaying returns false nothing is reposted, so the polling loop ends.
        if (activity.mAudioService.isPlaying()) {
          activity.mSeekBar.postDelayed(activity.mProgressUpdater, 1000L);
          return;
        }
      } else {
        // With no seek bar nothing is rescheduled, and only shouldTracePosition is called.
        Audio121155.shouldTracePosition();
        return;
      }
    }
  }
}

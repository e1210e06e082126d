/*
 * Updates the Audio121156 seek bar and elapsed-time label from the AudioService position, and
 * reposts the updater every second while the service is playing.
 */
package com.CYNEREN.OUMKALTHOUM;

final class AltProgressUpdater2 implements Runnable {
  final Audio121156 activity;

  AltProgressUpdater2(Audio121156 audio1156) {
    activity = audio1156;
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
          activity.setTimeCurrent(Audio121156.formatTime(i));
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
        // With no seek bar, updatePlaybackUi is called instead and nothing is rescheduled.
        Audio121156.updatePlaybackUi();
        return;
      }
    }
  }
}

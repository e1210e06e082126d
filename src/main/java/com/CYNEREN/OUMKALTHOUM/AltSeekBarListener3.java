/*
 * Turns user seek bar moves on an Audio121156 into AudioService seeks and updates the elapsed-time
 * label to match.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class AltSeekBarListener3 implements android.widget.SeekBar.OnSeekBarChangeListener {
  final Audio121156 activity;

  AltSeekBarListener3(Audio121156 audio1156) {
    activity = audio1156;
  }

  @Override
  public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
    // Changes made in code, such as the progress updater's setProgress calls, arrive with flag
    // false and are ignored, so they never cause a seek.
    if (flag && activity.mAudioService != null) {
      // When playback is not active the label still moves, but no seek is sent.
      if (activity.isPlaybackActive())
        activity.mAudioService.seekTo(i);
      activity.setTimeCurrent(Audio121156.formatTime(i));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekbar) {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekbar) {
  }
}

/*
 * Responds only to user drags of the seek bar while the audio service is bound. The position goes
 * to seekTo only if this activity's playlist is playing, but the time label is updated either way.
 * Programmatic progress changes are ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class ProgressSeekListener5 implements SeekBar.OnSeekBarChangeListener
{
  final Audio121130 activity;

  ProgressSeekListener5(Audio121130 audio)
  {
    this.activity = audio;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if ((fromUser) && (activity.audioService != null))
    {
      if (activity.isPlayingThisPlaylist())
      {
        activity.audioService.seekTo(progress);
      }
      activity.setTimeCurrent(TimeFormatter.format(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}

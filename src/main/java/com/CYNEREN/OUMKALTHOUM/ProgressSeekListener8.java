/*
 * Applies user seek-bar moves to playback: it seeks the service only while the activity's playlist
 * is playing, yet always shows the dragged position as the current time.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class ProgressSeekListener8
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio121175 activity;
  
  ProgressSeekListener8(Audio121175 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Progress set by code arrives with fromUser false and is skipped, so periodic position
    // updates cause no seeks.
    if ((fromUser) && (this.activity.service != null))
    {
      if (this.activity.isPlaylistPlaying()) {
        this.activity.service.seekTo(progress);
      }
      this.activity.setCurrentTime(TimeFormatter.format(progress));
    }
  }
  
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}

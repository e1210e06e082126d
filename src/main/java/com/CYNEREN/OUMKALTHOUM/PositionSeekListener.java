/*
 * Turns user drags on the seek bar into playback seeks. The service seeks only while the
 * activity's playlist is active, but the current-time text always follows the dragged value.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class PositionSeekListener
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio121158 activity;
  
  PositionSeekListener(Audio121158 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Changes made in code (fromUser false) are ignored, so position updates from the ticker never
    // trigger a seek.
    if ((fromUser) && (this.activity.audioService != null))
    {
      if (this.activity.isPlaylistActive()) {
        this.activity.audioService.seekTo(progress);
      }
      this.activity.setTimeCurrent(TimeFormatter.format(progress));
    }
  }
  
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}

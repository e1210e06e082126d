package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

/**
 * Seek bar handler that acts only on user drags, so updater calls to setProgress never seek.
 */
final class PositionSeekListener
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio121158 activity;
  
  PositionSeekListener(Audio121158 paramAudio121158)
  {
    this.activity = paramAudio121158;
  }
  
  @Override
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    if ((paramBoolean) && (this.activity.audioService != null))
    {
      // Seeking happens only while the playlist is active. The label follows the thumb in every
      // case.
      if (this.activity.isPlaylistActive()) {
        this.activity.audioService.seekTo(paramInt);
      }
      this.activity.setTimeCurrent(TimeFormatter.format(paramInt));
    }
  }
  
  @Override
  public final void onStartTrackingTouch(SeekBar paramSeekBar) {}
  
  @Override
  public final void onStopTrackingTouch(SeekBar paramSeekBar) {}
}

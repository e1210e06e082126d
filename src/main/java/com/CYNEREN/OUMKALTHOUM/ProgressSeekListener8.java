package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

/**
 * Seek bar handler. Only user drags act, so setProgress calls from the updater do not seek.
 */
final class ProgressSeekListener8
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio121157 activity;
  
  ProgressSeekListener8(Audio121157 paramAudio121157)
  {
    this.activity = paramAudio121157;
  }
  
  @Override
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    if ((paramBoolean) && (this.activity.audioService != null))
    {
      // Seeking happens only while playback is active. The time label follows the thumb in every
      // case.
      if (this.activity.isPlaybackActive()) {
        this.activity.audioService.seekTo(paramInt);
      }
      this.activity.setCurrentTime(Audio121157.formatTime(paramInt));
    }
  }
  
  @Override
  public final void onStartTrackingTouch(SeekBar paramSeekBar) {}
  
  @Override
  public final void onStopTrackingTouch(SeekBar paramSeekBar) {}
}

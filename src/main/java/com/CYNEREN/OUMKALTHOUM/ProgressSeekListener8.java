package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

/**
 * Seek bar handler. Only user drags act, so setProgress calls from the updater do not seek.
 */
final class ProgressSeekListener8
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio121175 activity;
  
  ProgressSeekListener8(Audio121175 paramAudio121175)
  {
    this.activity = paramAudio121175;
  }
  
  @Override
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    if ((paramBoolean) && (this.activity.service != null))
    {
      // Seeking happens only while playback is active. The time label follows the thumb in every
      // case.
      if (this.activity.isPlaylistPlaying()) {
        this.activity.service.seekTo(paramInt);
      }
      this.activity.setCurrentTime(TimeFormatter.format(paramInt));
    }
  }
  
  @Override
  public final void onStartTrackingTouch(SeekBar paramSeekBar) {}
  
  @Override
  public final void onStopTrackingTouch(SeekBar paramSeekBar) {}
}

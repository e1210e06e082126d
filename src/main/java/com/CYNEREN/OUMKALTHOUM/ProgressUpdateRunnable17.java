/*
 * Copies the service's playback position into the seek bar and the current-time text. While the
 * service is playing, it reposts the activity's seekUpdater after 1000 ms, so updates continue
 * each second until playback stops.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdateRunnable17
  implements Runnable
{
  final Audio121157 activity;
  
  ProgressUpdateRunnable17(Audio121157 paramAudio121157)
  {
    this.activity = paramAudio121157;
  }
  
  @Override
  public final void run()
  {
    // Without a service, nothing is updated and nothing is reposted.
    if (this.activity.audioService != null)
    {
      if (this.activity.seekBar != null)
      {
        int i = this.activity.audioService.getPosition();
        // A position of -1 still goes to the bar as is, but the time reads 0:00 instead of a
        // formatted value.
        if (i != -1)
        {
          this.activity.seekBar.setProgress(i);
          this.activity.setCurrentTime(Audio121157.formatTime(i));
        }
        else
        {
          this.activity.seekBar.setProgress(i);
          this.activity.setCurrentTime("0:00");
        }
        // Keep refreshing every second while playing
        if (this.activity.audioService.isPlaying()) {
          this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000L);
        }
      }
      else
      {
        Audio121157.getLogTag();
      }
    }
  }
}

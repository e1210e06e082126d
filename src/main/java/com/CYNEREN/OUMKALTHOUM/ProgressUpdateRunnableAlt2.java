/*
 * Copies the service position into the seek bar and time label for Audio121166, reposting through
 * progressUpdater every second while the service plays.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdateRunnableAlt2
  implements Runnable
{
  final Audio121166 activity;

  ProgressUpdateRunnableAlt2(Audio121166 audio)
  {
    this.activity = audio;
  }

  @Override
  public final void run()
  {
    // Returning without reposting ends the loop when no service is bound; a null seek bar ends it
    // too.
    if (activity.audioService == null) {
      return;
    }

    if (activity.seekBar != null)
    {
      int i = activity.audioService.getPosition();
      // For -1 the seek bar still gets -1, but the label is set to 0:00 rather than formatted.
      if (i != -1)
      {
        activity.seekBar.setProgress(i);
        activity.setTimeCurrent(TimeFormatter.format(i));
      }
      else
      {
        activity.seekBar.setProgress(i);
        activity.setTimeCurrent("0:00");
      }

      // keep updating once a second while playing
      if (activity.audioService.isPlaying())
      {
        activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
      }
    }
  }
}

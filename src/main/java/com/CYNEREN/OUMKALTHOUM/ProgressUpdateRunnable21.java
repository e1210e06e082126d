/*
 * Refreshes the seek bar and time label from the playback service's position. While the service is
 * playing, it posts audio.seekUpdater again after 1000 ms.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdateRunnable21
    implements Runnable
{

    ProgressUpdateRunnable21(Audio121165 audio121165)
    {
        audio = audio121165;
    }

    @Override
    public final void run()
    {
        if (audio.audioService != null)
        {
            if (audio.seekBar != null)
            {
                int position = audio.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the label shows 0:00
                // instead of a formatted -1.
                if (position != -1)
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(Audio121165.formatTime(position));
                } else
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                // When not playing, nothing is posted, so updates stop until something posts
                // again.
                if (audio.audioService.isPlaying())
                {
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
                }
            } else
            {
                Audio121165.isSeekLoggingEnabled();
            }
        }
    }

    final Audio121165 audio;
}

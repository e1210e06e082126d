/*
 * A self-rescheduling tick that copies the service's playback position into the seek bar and the
 * current-time label. It does nothing when there is no audio service.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdateRunnable5 implements Runnable
{
    final Audio121185 audio;
    
    ProgressUpdateRunnable5(Audio121185 audio1)
    {
        this.audio = audio1;
    }
    
    @Override
	public final void run()
    {
        if (audio.audioService != null)
        {
            if (audio.seekBar != null)
            {
                int i = audio.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the label shows 0:00
                // instead of a formatted time.
                if (i != -1)
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime(Audio121185.formatTime(i));
                } else
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime("0:00");
                }
                // The tick re-posts itself 1000 ms later only while playing, so ticks stop once
                // playback stops or pauses, and the runnable must be posted again to resume them.
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
                return;
            } else
            {
            	// Without a seek bar the work is handed to updateSeekBar, and no further tick is
            	// scheduled.
            	audio.updateSeekBar();
              
                return;
            }
        }
    }
}

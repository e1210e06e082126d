/*
 * Turns user drags on the seek bar into seeks on AudioService and keeps the current-time label in
 * step with the thumb.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class SeekBarListener6 implements SeekBar.OnSeekBarChangeListener
{
    final Audio121185 audio;
    
    SeekBarListener6(Audio121185 audio1)
    {
        this.audio = audio1;
    }
    
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // The fromUser flag filters out setProgress calls made in code, such as the progress tick,
        // so those never seek. Without a service nothing happens.
        if (flag && audio.audioService != null)
        {
            // Seeking happens only while the playlist is playing, but the label follows the drag
            // either way.
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(i);
            }
            audio.setCurrentTime(Audio121185.formatTime(i));
        }
    }
    
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }
    
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}

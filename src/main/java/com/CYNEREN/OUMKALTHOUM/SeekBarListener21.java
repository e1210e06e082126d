/*
 * Seek bar listener that acts only on user drags while a playback service is bound.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class SeekBarListener21
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    SeekBarListener21(Audio121165 audio121165)
    {
        audio = audio121165;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        // setProgress calls made in code, such as from the progress updater, arrive with fromUser
        // false and are ignored.
        if (fromUser && audio.audioService != null)
        {
            if (audio.isPlaybackActive())
            {
                // The label follows the thumb even when playback is inactive, but the player is
                // asked to seek only when active.
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(Audio121165.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio121165 audio;
}

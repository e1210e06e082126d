/*
 * Handles user drags on the seek bar. It seeks the player only while isPlayingPlaylist holds, but
 * updates the time label from the bar's progress either way. Changes not made by the user, and
 * touch start and stop, are ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class SeekBarListener16 implements SeekBar.OnSeekBarChangeListener
{
    final Audio121169 activity;

    SeekBarListener16(final Audio121169 audio121169)
    {
        activity = audio121169;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser && activity.audioService != null)
        {
            if (activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { }
}

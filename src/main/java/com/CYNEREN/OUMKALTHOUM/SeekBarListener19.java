/*
 * Acts only on user drags while an audio service is bound: it seeks only when the owner is playing
 * this playlist, and updates the current-time label in both cases. Programmatic progress changes
 * and touch start or stop do nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

/** Seek bar change listener for handling user seek operations. */
final class SeekBarListener19 implements SeekBar.OnSeekBarChangeListener {
    final Audio121172 activity;

    SeekBarListener19(Audio121172 owner) { activity = owner; }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingThisPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            // Updated even when no seek happened, so the dragged position is shown while another
            // playlist plays.
            activity.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}

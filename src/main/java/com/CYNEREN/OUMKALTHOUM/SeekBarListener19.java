package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

/** Seek bar change listener for handling user seek operations. */
final class SeekBarListener19 implements SeekBar.OnSeekBarChangeListener {
    final Audio121172 ref19;

    SeekBarListener19(Audio121172 owner) { ref19 = owner; }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are handled, so the updater's own setProgress calls never seek back into
        // the service.
        if (fromUser && ref19.audioService != null) {
            if (ref19.isPlayingThisPlaylist()) {
                ref19.audioService.seekTo(progress);
            }
            // The time label follows the drag even when no seek happens because the playlist is
            // inactive.
            ref19.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}

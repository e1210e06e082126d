package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

/**
 * Reacts to the user dragging the seek bar. The service seeks only when this activity's playlist
 * is the one playing, while the time label follows the thumb either way.
 */
final class SeekBarListener13 implements SeekBar.OnSeekBarChangeListener {

    final Audio121121 activity;

    SeekBarListener13(Audio121121 audio) {
        activity = audio;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar,
                                        final int progress,
                                        final boolean fromUser) {
        // Calls to setProgress made by code report fromUser false and are ignored here, so they
        // never cause a seek.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingThisPlaylist()) {
                // Seek to the reported position
                activity.audioService.seekTo(progress);
            }

            // Set the UI to the seeked position
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    /**
     * Touch start and stop need no handling, because each progress change already seeks.
     */
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }

}

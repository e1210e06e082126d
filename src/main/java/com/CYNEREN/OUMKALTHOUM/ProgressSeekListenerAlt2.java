/*
 * Turns user drags on the seek bar into seeks on the audio service, but only while
 * isPlayingPlaylist() holds; the time label follows the drag either way. Changes made by code
 * (fromUser false) are ignored, as are both touch callbacks.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt2 implements SeekBar.OnSeekBarChangeListener {
    final Audio121146 activity;

    ProgressSeekListenerAlt2(Audio121146 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

}

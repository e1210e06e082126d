/*
 * Applies user drags on the seek bar to the service and the time label, and ignores the start and
 * end of a touch.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class ProgressSeekListenerB implements SeekBar.OnSeekBarChangeListener {
    final Audio121161 owner;

    ProgressSeekListenerB(Audio121161 audio) {
        this.owner = audio;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Changes made in code are skipped. seekTo is sent only while isPlayingCurrentPlaylist
        // holds, but the label always shows the dragged time.
        if (z && this.owner.audioService != null) {
            if (this.owner.isPlayingCurrentPlaylist()) {
                this.owner.audioService.seekTo(i);
            }
            this.owner.setTimeCurrent(TimeFormatter.format(i));
        }
    }
}

/*
 * Turns user drags on the seek bar into seeks on the audio service and updates the elapsed-time
 * label to match.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class SeekBarListener20 implements SeekBar.OnSeekBarChangeListener {
    final Audio121162 player;

    SeekBarListener20(Audio121162 audio121162) {
        this.player = audio121162;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code, such as by the tickers, arrives with fromUser false and is
        // ignored.
        if (fromUser && this.player.audioService != null) {
            // The seek happens only when this screen's playlist is the one playing. The label
            // still follows the drag either way.
            if (this.player.isPlayingPlaylist()) {
                this.player.audioService.seekTo(progress);
            }
            this.player.setTimeCurrent(TimeFormatter.format(progress));
        }
    }
}

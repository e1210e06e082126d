/*
 * Reacts only to user drags on the seek bar, ignoring progress set by code.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class SeekBarListener7 implements SeekBar.OnSeekBarChangeListener {
    final Audio121113 audio;

    SeekBarListener7(Audio121113 audio) {
        this.audio = audio;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            // The service seeks only while it plays this playlist, but the time text follows the
            // drag either way.
            if (this.audio.isPlayingThisPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }

            this.audio.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    /**
     * Touch start and stop need no handling; onProgressChanged does all the work.
     */
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    public final void onStopTrackingTouch(SeekBar seekBar) {}
}

/*
 * Turns user drags of the seek bar into seeks. Only changes made by the user are handled, and the
 * service seeks only when isPlayingPlaylist() is true, although the time text updates either way.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class SeekBarListener4
implements SeekBar.OnSeekBarChangeListener {

    final Audio121181 player;

    SeekBarListener4(Audio121181 player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int build, boolean fromUser) {
        if (fromUser && player.audioService != null) {
            if (player.isPlayingPlaylist()) {
                player.audioService.seekTo(build);
            }
            player.setCurrentTimeText(TimeFormatter.format(build));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}

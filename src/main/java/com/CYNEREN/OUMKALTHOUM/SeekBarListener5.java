/*
 * Turns user drags of the seek bar into seeks on the player service and shows the dragged time;
 * changes not made by the user are ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class SeekBarListener5 implements SeekBar.OnSeekBarChangeListener {
    final Audio121182 player;

    SeekBarListener5(Audio121182 audio) {
        this.player = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if (fromUser && this.player.audioService != null) {
            // The seek reaches the service only while it plays this activity's playlist, but the
            // time text follows the drag either way.
            if (this.player.isPlayingThisPlaylist()) {
                this.player.audioService.seekTo(progress);
            }

            String timeText = Audio121182.formatTime(progress);
            this.player.setCurrentTime(timeText);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}

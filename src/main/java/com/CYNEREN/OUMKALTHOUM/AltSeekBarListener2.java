/*
 * Turns user drags of the seek bar into seeks on the player service and updates the elapsed-time
 * text; progress changes made by code are ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class AltSeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio121183 player;

    AltSeekBarListener2(Audio121183 audio) {
        this.player = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if (fromUser && this.player.audioService != null) {
            // The seek only reaches the service when it is playing this activity's playlist, but
            // the time text follows the drag either way.
            if (this.player.isServicePlayingPlaylist()) {
                this.player.audioService.seekTo(progress);
            }

            String timeText = TimeFormatter.format(progress);
            this.player.setCurrentTimeText(timeText);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}

/*
 * Handles user drags of the seek bar once a service exists. The time label always follows the
 * thumb, but the service seeks only while isPlayingPlaylist is true. Programmatic changes and
 * touch start or stop are ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

final class SeekBarListener9 implements android.widget.SeekBar.OnSeekBarChangeListener {
    final Audio121195 player;

    SeekBarListener9(Audio121195 player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && player.audioService != null) {
            if (player.isPlayingPlaylist()) {
                player.audioService.seekTo(progress);
            }
            player.setTimeCurrent(Audio121195.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(android.widget.SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(android.widget.SeekBar seekBar) {
    }
}

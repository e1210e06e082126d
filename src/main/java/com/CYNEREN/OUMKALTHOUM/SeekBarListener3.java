/*
 * Reacts only to user drags. The time label follows the thumb, but the service seeks only while
 * isPlayingPlaylist() is true; touch start and stop do nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {

    SeekBarListener3(Audio121178 audio121178) { player = audio121178; }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls made by the progress updater arrive with fromUser false and are
        // ignored here.
        if (fromUser && player.audioService != null) {
            if (player.isPlayingPlaylist()) {
                player.audioService.seekTo(progress);
            }
            player.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    final Audio121178 player;
}

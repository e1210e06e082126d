/*
 * Handles seek bar changes in Audio121170, but only those made by the user while a player service
 * exists. The service seeks only when it is playing this playlist, and the time label is updated
 * in both cases.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio121170 audio;

    SeekBarListener(Audio121170 activity) {
        audio = activity;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        if (flag && audio.audioService != null) {
            if (audio.isPlayingThisPlaylist()) {
                audio.audioService.seekTo(i);
            }
            // The label is formatted from the new progress value, so it moves even when no seek
            // was sent.
            audio.setTimeCurrent(Audio121170.formatTime(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}

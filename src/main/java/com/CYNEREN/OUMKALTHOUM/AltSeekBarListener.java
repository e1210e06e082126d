/*
 * Handles seek bar changes in Audio121171, but only those made by the user while a player service
 * exists. The service seeks only when it is playing this playlist, and the time label is updated
 * in both cases.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class AltSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio121171 audio;

    AltSeekBarListener(Audio121171 activity) {
        audio = activity;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isServicePlayingPlaylist()) {
                audio.audioService.seekTo(i);
            }
            // The label is formatted from the new progress value rather than from the service
            // position, so it also moves when no seek happens.
            audio.setCurrentTimeText(TimeFormatter.format(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}

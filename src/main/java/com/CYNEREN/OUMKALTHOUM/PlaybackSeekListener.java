/*
 * Reacts to seek bar moves made by the user.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio121180 audio;

    PlaybackSeekListener(Audio121180 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes that do not come from the user, such as progress set by code, are ignored so
        // they never cause a seek. Without a service nothing happens.
        if (fromUser && this.audio.audioService != null) {
            // The player only seeks while isPlayingPlaylist holds, but the time label follows the
            // thumb in either case.
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTime(Audio121180.formatTime(progress));
        }
    }

    /**
     * Touch start and stop need no handling, because every change is applied in onProgressChanged.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}

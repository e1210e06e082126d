/*
 * Seeks the playback service while the user drags the seek bar and shows the dragged position in
 * the current-time label.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

/** Seek bar change listener */
final class SeekBarListener15 implements SeekBar.OnSeekBarChangeListener {
        final Audio121141 audio;
        
        SeekBarListener15(Audio121141 audio) {
            this.audio = audio;
        }
        
        @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser filters out setProgress calls made by code, so position updates never
            // trigger a seek.
            if (fromUser && audio.audioService != null) {
                // seekTo runs only when isPlayingPlaylist holds. The label still tracks the drag
                // otherwise.
                if (audio.isPlayingPlaylist()) {
                    audio.audioService.seekTo(progress);
                }
                audio.setTimeCurrent(TimeFormatter.format(progress));
            }
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override public void onStopTrackingTouch(SeekBar seekBar) {}
    }

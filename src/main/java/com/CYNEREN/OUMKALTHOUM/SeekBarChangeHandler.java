/*
 * Seeks the playback service while the user drags the seek bar and updates the current-time label
 * to the dragged position.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

/** Seek bar change listener */
final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
        final Audio121142 audio;
        
        SeekBarChangeHandler(Audio121142 audio) {
            this.audio = audio;
        }
        
        @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The fromUser check skips progress set by code, such as a position update, so those
            // changes cause no seek.
            if (fromUser && audio.audioService != null) {
                // The label follows the drag either way, but seekTo is called only while
                // isPlayingPlaylist returns true.
                if (audio.isPlayingPlaylist()) {
                    audio.audioService.seekTo(progress);
                }
                audio.setCurrentTimeText(TimeFormatter.format(progress));
            }
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override public void onStopTrackingTouch(SeekBar seekBar) {}
    }

/*
 * Handles seek bar changes for Audio121174. A user move with a connected service seeks the service
 * only when isPlayingPlaylist is true, and the time text shows the chosen position regardless.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class SeekProgressListener2 implements SeekBar.OnSeekBarChangeListener {
        
        final Audio121174 activity;
        
        SeekProgressListener2(Audio121174 activity) {
                this.activity = activity;
        }

        public final void onProgressChanged(SeekBar seekBar,
                int progress, boolean fromUser) {
                // Only user moves count here, so progress set by code never triggers a seek.
                if (fromUser && this.activity.audioService != null) {
                        if (this.activity.isPlayingPlaylist()) {
                                this.activity.audioService.seekTo(progress);
                        }
                        // either way, show the chosen time
                        this.activity.setTimeCurrent(this.activity.formatTime(progress));
                }
        }
        
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }
        
        public final void onStopTrackingTouch(SeekBar seekBar) {
        }

}

/*
 * Handles seek bar changes. When the user drags and the service is connected, it seeks the service
 * only if this playlist is playing, and it updates the time text to the chosen position either
 * way.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
        
        final Audio121173 activity;
        
        ProgressSeekListener(Audio121173 activity) {
                this.activity = activity;
        }

        public final void onProgressChanged(SeekBar seekBar,
                int progress, boolean fromUser) {
                // setProgress calls made by code come with fromUser false, so the progress
                // updater's own changes never cause a seek.
                if (fromUser && this.activity.audioService != null) {
                        if (this.activity.isPlayingThisPlaylist()) {
                                this.activity.audioService.seekTo(progress);
                        }
                        // either way, show the chosen time
                        this.activity.setCurrentTimeText(this.activity.formatTime(progress));
                }
        }
        
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }
        
        public final void onStopTrackingTouch(SeekBar seekBar) {
        }

}

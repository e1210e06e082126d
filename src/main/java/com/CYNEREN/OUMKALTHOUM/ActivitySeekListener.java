/*
 * Lets the user scrub the current track: dragging the seek bar seeks the audio service and updates
 * the elapsed-time label.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

/**
 * Seek bar change listener
 */
final class ActivitySeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio121124 activity;
    
    /**
     * Create seek listener
     */
    ActivitySeekListener(Audio121124 activity) {
        this.activity = activity;
    }
    
    /**
     * Handle progress changes
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, 
            boolean fromUser) {
        
        // fromUser filters out setProgress calls made by code, such as the position updater, so
        // they never turn into a seek.
        if (fromUser && activity.audioService != null) {
            // Seeks only when the shown playlist is the one playing; the label follows the thumb
            // in either case.
            if (activity.isPlayingCurrentPlaylist())
            	activity.audioService.seekTo(progress);
            activity.setCurrentTime(Audio121124.formatTime(progress));
        }
    }
    
    /**
     * Handle start tracking touch
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }
    
    /**
     * Handle stop tracking touch
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { }
}

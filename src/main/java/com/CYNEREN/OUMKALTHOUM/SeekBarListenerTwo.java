/*
 * Handles user drags on Audio121149's seek bar. Changes not made by the user, or made with no
 * audio service, are ignored. The seek reaches the service only while isPlayingPlaylist() is true,
 * yet the time text is updated from progress either way.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class SeekBarListenerTwo implements SeekBar.OnSeekBarChangeListener{
    
    final Audio121149 activity;
    
    SeekBarListenerTwo(Audio121149 activity) {
        this.activity = activity;
    }
    
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (activity.audioService != null) {
                if (activity.isPlayingPlaylist()) {
                    activity.audioService.seekTo(progress);
                }
                activity.setCurrentTime(Audio121149.formatTime(progress));
            }
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}

/*
 * Seeks playback when the user drags the seek bar of Audio121148. Only user changes act, and only
 * while the audio service exists. The seek is sent only if this activity's playlist is the one
 * playing, but the time text always follows the thumb.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class SeekBarListener18 implements SeekBar.OnSeekBarChangeListener{
    
    final Audio121148 activity;
    
    SeekBarListener18(Audio121148 activity) {
        this.activity = activity;
    }
    
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (activity.audioService != null) {
                if (activity.isPlayingThisPlaylist()) {
                    activity.audioService.seekTo(progress);
                }
                activity.setCurrentTimeText(TimeFormatter.format(progress));
            }
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}

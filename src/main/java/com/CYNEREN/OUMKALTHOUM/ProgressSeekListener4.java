/*
 * Handles user drags on the seek bar: the label always shows the dragged time, while the service
 * seeks only when isPlayingPlaylist() holds.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class ProgressSeekListener4 implements SeekBar.OnSeekBarChangeListener {
    
    final Audio121116 mActivity;
    
    ProgressSeekListener4(Audio121116 activity) {
        mActivity = activity;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls report fromUser false, so the progress updater never
        // causes a seek.
        if (fromUser && mActivity.audioService != null) {
            if (mActivity.isPlayingPlaylist()) {
                mActivity.audioService.seekTo(progress);
            }
            mActivity.setCurrentTime(TimeFormatter.format(progress));
        }
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}

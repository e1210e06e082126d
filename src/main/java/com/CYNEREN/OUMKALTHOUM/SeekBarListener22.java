/*
 * Forwards only user-made seek bar moves to the service as seeks and to the time label; progress
 * set by code has flag false and changes nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class SeekBarListener22 implements SeekBar.OnSeekBarChangeListener {
    final Audio121197 activity;

    SeekBarListener22(Audio121197 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        if (flag && activity.audioService != null) {
            // Outside playlist playback the label still tracks the drag, but no seek is sent.
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(i);
            }
            activity.setCurrentTime(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}

/*
 * Reacts only to user drags of the seek bar, and only while the service is bound. It seeks
 * playback only when the activity's playlist is the one playing, but it always sets the
 * current-time label to the dragged position.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class ProgressSeekListener3 implements SeekBar.OnSeekBarChangeListener {
    final Audio121186 activity;

    ProgressSeekListener3(Audio121186 audio121186) {
        activity = audio121186;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}

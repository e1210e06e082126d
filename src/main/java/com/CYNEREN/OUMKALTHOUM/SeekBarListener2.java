/*
 * Turns user drags on the seek bar into seeks and time-label updates. Progress changes made from
 * code, such as the updater's setProgress, fail the fromUser test and are ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio121176 activity;

    SeekBarListener2(Audio121176 audio1176) {
        activity = audio1176;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            // The label follows the drag even when no playlist is playing; only the seek requires
            // one.
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}

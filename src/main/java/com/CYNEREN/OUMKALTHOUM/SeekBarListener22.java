package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class SeekBarListener22 implements SeekBar.OnSeekBarChangeListener {
    final Audio121175 activity;

    SeekBarListener22(Audio121175 audio1175) {
        activity = audio1175;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        // Only user drags act, so programmatic setProgress calls are ignored. Seeking needs a
        // playing playlist, but the time label always follows the thumb.
        if (flag && activity.service != null) {
            if (activity.isPlaylistPlaying()) {
                activity.service.seekTo(i);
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

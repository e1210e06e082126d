package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

/** Audio121175's seek bar: a drag seeks while its playlist plays and always moves the label. */
final class SeekListener175 implements SeekBar.OnSeekBarChangeListener {
    final Audio121175 activity;

    SeekListener175(Audio121175 audio1175) {
        activity = audio1175;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if (fromUser && activity.service != null) {
            if (activity.isPlaylistPlaying()) {
                activity.service.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}

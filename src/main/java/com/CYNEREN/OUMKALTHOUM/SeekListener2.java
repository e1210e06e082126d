/*
 * Lets the user seek in Audio121184. Only changes made by the user act, and only while the service
 * is set. The service seeks when canSeek allows.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class SeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio121184 activity;

    SeekListener2(Audio121184 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.canSeek()) {
                activity.audioService.seekTo(i);
            }
            // The time text follows the thumb even when seeking is not allowed.
            activity.setCurrentTimeText(Audio121184.formatTime(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}

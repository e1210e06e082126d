/*
 * Turns user drags on the Audio121127 seek bar into seeks. The time text always follows the thumb,
 * but the player seeks only when this screen's playlist is the one playing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class SecondSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio121127 activity;

    SecondSeekBarListener(Audio121127 audio121127) {
        this.activity = audio121127;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Progress set by code, such as the setProgress calls in SecondProgressUpdater, arrives
        // with fromUser false and is ignored, so those updates never cause seeks.
        if (fromUser) {
            // Without a bound service, even the time text stays unchanged.
            if (this.activity.audioService != null) {
                if (this.activity.isPlayingPlaylist()) {
                    this.activity.audioService.seekTo(progress);
                }
                this.activity.setCurrentTimeText(TimeFormatter.format(progress));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
    }
}

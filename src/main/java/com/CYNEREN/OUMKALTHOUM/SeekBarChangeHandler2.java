/*
 * Seeks the audio service when the user drags the seek bar; changes to progress made by code are
 * ignored. The seek only happens while isPlaybackActive is true, but the time label follows the
 * thumb in either case.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

    final class SeekBarChangeHandler2 implements SeekBar.OnSeekBarChangeListener {
        final Audio121153 activity;
        SeekBarChangeHandler2(Audio121153 activity){
            this.activity = activity;
        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && activity.audioService != null) {
                if (activity.isPlaybackActive()) {
                    activity.audioService.seekTo(progress);
                }
                activity.setCurrentTimeText(TimeFormatter.format(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

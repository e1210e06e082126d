/*
 * Turns user drags of the seek bar on an Audio121109 screen into seeks on the playback service and
 * keeps the time text in step.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class SeekBarListener109 implements SeekBar.OnSeekBarChangeListener
{
    final Audio121109 activity;

    SeekBarListener109(final Audio121109 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int n, final boolean b) {
        // Progress set from code, such as by the progress updater, arrives with the user flag
        // false and is ignored here, so it never triggers a seek.
        if (b && this.activity.audioService != null) {
            if (this.activity.isServicePlayingPlaylist()) {
                this.activity.audioService.seekTo(n);
            }
            // The time text follows the drag even when the service is not playing this screen's
            // playlist, in which case no seek happens.
            this.activity.setCurrentTimeText(TimeFormatter.format(n));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}

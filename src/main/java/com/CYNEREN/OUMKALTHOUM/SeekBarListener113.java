package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

/**
 * Seeks playback while the user drags the bar of Audio121113.
 */
final class SeekBarListener113 implements SeekBar.OnSeekBarChangeListener {
    SeekBarListener113( final Audio121113 parent ) {
        audio = parent;
    }

    @Override
    public final void onProgressChanged( final SeekBar seekBar, final int seekPosition, final boolean fromTouch ) {
        // Only user changes seek, so the updater's own progress never seeks back.
        if( fromTouch && audio.audioService != null ) {
            if( audio.isPlayingThisPlaylist() ) {
                audio.audioService.seekTo( seekPosition );
            }
            audio.setTimeCurrent( TimeFormatter.format( seekPosition ) );
        }
    }

    @Override
    public final void onStartTrackingTouch( final SeekBar seekBar ) { }

    @Override
    public final void onStopTrackingTouch( final SeekBar seekBar ) { }

    final private Audio121113 audio;
}

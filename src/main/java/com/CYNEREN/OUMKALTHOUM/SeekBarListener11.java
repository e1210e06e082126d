/*
 * Handles only user drags of the Audio121114 seek bar, and only once the playback service is
 * bound. The time text follows the dragged position, and playback seeks there only when
 * isPlayingFromPlaylist is true. Progress set from code, such as by the progress updater, and
 * touch start and stop events are ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class SeekBarListener11 implements SeekBar.OnSeekBarChangeListener {
    SeekBarListener11( final Audio121114 parent ) {
        audio = parent;
    }

    @Override
    public final void onProgressChanged( final SeekBar seekBar
                                        , final int seekPosition
                                        , final boolean fromTouch
                                        ) {
        // Only handle events that are changed from touch here.
        if( fromTouch && audio.audioService != null ) {
            if( audio.isPlayingFromPlaylist( ) ) {
                audio.audioService.seekTo( seekPosition );
            }

            audio.setTimeCurrent( TimeFormatter.format( seekPosition ) ); 
        }
    }

    @Override
    public final void onStartTrackingTouch( final SeekBar seekBar ) { }

    @Override
    public final void onStopTrackingTouch( final SeekBar seekBar ) { }

    final private Audio121114 audio;
}

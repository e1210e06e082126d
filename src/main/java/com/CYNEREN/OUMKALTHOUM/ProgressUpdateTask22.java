/*
 * Sets the Audio121114 seek bar and current-time text from the playback service's position. While
 * the service is playing, it reposts audio.progressUpdater one second later, so the display keeps
 * tracking playback until it stops.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressUpdateTask22 implements Runnable {
    ProgressUpdateTask22( final Audio121114 parent ) {
        audio = parent;
    }

    @Override
    public final void run() {
        // Does nothing until the playback service is bound. Without a seek bar, it falls back to
        // refreshSeekBar.
        if( audio.audioService != null ) {
            if( audio.seekBar != null ) {
                // Get the current position.
                final int position = audio.audioService.getPosition( );

                // A position of -1 is still passed to the bar, but the time shows 0:00 instead of
                // a formatted value.
                if( position != -1 ) {
                    audio.seekBar.setProgress( position );
                    audio.setTimeCurrent( TimeFormatter.format( position )
                            );
                }
                else {
                    audio.seekBar.setProgress( position );
                    audio.setTimeCurrent( "0:00" );
                }

                // Check for another update later if still playing.
                if( audio.audioService.isPlaying( ) ) {
                    audio.seekBar.postDelayed( audio.progressUpdater, 1000 );
                }
            }
            else {
                // Update the controls.
                audio.refreshSeekBar( );
            }
        }
    }

    final private Audio121114 audio;
}

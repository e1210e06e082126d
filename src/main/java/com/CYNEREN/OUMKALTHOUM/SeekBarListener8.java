/*
 * Seeks the bound player when the user drags the seek bar and shows the dragged position as time
 * text.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class SeekBarListener8 implements SeekBar.OnSeekBarChangeListener {
	final Audio121192 audio;
	
	SeekBarListener8(Audio121192 audio) {
		this.audio = audio;
	}
	
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
        boolean fromUser) {
        // Changes made by code, such as setProgress from the progress runnables, arrive with
        // fromUser false and are ignored, so they never trigger a seek.
        if (fromUser) {
        	if (audio.audioService != null) {
	            // Upon manual SeekBar movement:
	            
	            if (audio.isTrackLoaded()) {
	            	// A playback item is loaded / being prepared
	            	audio.audioService.seekTo(progress);
	            }
	            
	            // The label follows the thumb even when no track is loaded and no seek took place.
	            audio.setTimeText(Audio121192.formatTime(progress));
        	}
        }
    }
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}

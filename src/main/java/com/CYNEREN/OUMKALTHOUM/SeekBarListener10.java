/*
 * Turns user drags on the seek bar into seeks on the audio service and updates the current-time
 * text. Progress changes made by code, such as the progress runnable's updates, are ignored
 * through the fromUser flag.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.SeekBar;

final class SeekBarListener10 implements SeekBar.OnSeekBarChangeListener {
   
   SeekBarListener10( final Audio121107 _activity ) {
      activity = _activity;
   }

   @Override
   public final void onProgressChanged(
      final SeekBar _seekBar,
      final int     _progress,
      final boolean _fromUser
   ) {
      if ( _fromUser ) {
         if ( ( activity.audioService != null ) ) {
            // The seek only happens while the activity's playlist is playing, but the time text
            // follows the thumb either way.
            if ( activity.isPlayingPlaylist() ) {
               activity.audioService.seekTo( _progress );
            }
            activity.setCurrentTimeText( TimeFormatter.format( _progress ) );
         }
      }
   }

   @Override
   public final void onStartTrackingTouch( final SeekBar _seekBar ) {}

   @Override
   public final void onStopTrackingTouch( final SeekBar _seekBar ) {}
   
   // Data
   final Audio121107 activity;
}

/*
 * Updates the seek bar and time text of Audio121111 from the service position. While playing, it
 * re-posts activity.seekTick every 1000 ms, so the ticks stop once playback stops or the service
 * or bar is null.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressRunnable22 implements Runnable {
   
   ProgressRunnable22( final Audio121111 _activity ) {
      activity = _activity;
   }

   @Override
   public final void run() {
      if ( activity.audioService != null ) {
         if ( activity.seekBar != null ) {
            final int position = activity.audioService.getPosition();
            // For -1 the bar receives -1 as given, while the text falls back to 0:00.
            if ( position != -1 ) {
               activity.seekBar.setProgress( position );
               activity.setTimeCurrent( TimeFormatter.format( position ) );
            } else {
               activity.seekBar.setProgress( position );
               activity.setTimeCurrent( "0:00" );
            }
            if ( activity.audioService.isPlaying() ) {
               activity.seekBar.postDelayed(
                  activity.seekTick,
                  1000L
               );
            }
         }
      }
   }
   
   // Data
   final Audio121111 activity;
}

/*
 * Copies the audio service's position into the seek bar and current-time text. While the service
 * is playing, it re-posts activity.progressRunnable on the seek bar after 1000 ms, so the updates
 * stop once playback stops.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ProgressRunnable2 implements Runnable {
   
   ProgressRunnable2( final Audio121107 _activity ) {
      activity = _activity;
   }

   @Override
   public final void run() {
      // With no service or no seek bar nothing is updated and nothing is re-posted, which ends the
      // chain of delayed posts.
      if ( activity.audioService != null ) {
         if ( activity.seekBar != null ) {
            final int position = activity.audioService.getPosition();
            // A position of -1 still goes to the bar unchanged, but the text shows 0:00 instead of
            // a formatted time.
            if ( position != -1 ) {
               activity.seekBar.setProgress( position );
               activity.setCurrentTimeText( TimeFormatter.format( position ) );
            } else {
               activity.seekBar.setProgress( position );
               activity.setCurrentTimeText( "0:00" );
            }
            if ( activity.audioService.isPlaying() ) {
               activity.seekBar.postDelayed(
                     activity.progressRunnable,
                     1000L );
            }
         } else {
            // Progress bar missing.
         }
      }
   }
   
   // Data
   final Audio121107 activity;
}

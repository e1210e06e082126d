/*
 * Toggles the time view of Audio121111 on each run: blinkVisible picks the visibility to apply and
 * is then flipped, so the next run applies the opposite state.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnable23 implements Runnable {
   
   BlinkRunnable23( final Audio121111 _activity ) {
      activity = _activity;
   }

   @Override
   public final void run() {
      // With no view yet, the run is a no-op and the flag is left unflipped.
      if ( activity.timeCurrentView != null ) {
         if ( activity.blinkVisible ) {
            activity.timeCurrentView.setVisibility( View.VISIBLE );
         } else {
            activity.timeCurrentView.setVisibility( View.INVISIBLE );
         }
         activity.blinkVisible = ! activity.blinkVisible;
      }
   }
   
   // Data
   final Audio121111 activity;
}

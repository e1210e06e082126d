/*
 * Toggles the current-time view of Audio121107 on each run: blinkVisible picks the visibility to
 * apply and is then flipped, so the next run applies the opposite state.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

final class BlinkRunnable10 implements Runnable {
   
   BlinkRunnable10( final Audio121107 _activity ) {
      activity = _activity;
   }

   @Override
   public final void run() {
      // While the view is null nothing is applied and blinkVisible keeps its value.
      if ( activity.currentTimeView != null ) {
         if ( activity.blinkVisible ) {
            activity.currentTimeView.setVisibility( View.VISIBLE );
         } else {
            activity.currentTimeView.setVisibility( View.INVISIBLE );
         }
         activity.blinkVisible = ! activity.blinkVisible;
      }
   }
   
   // Data
   final Audio121107 activity;
}

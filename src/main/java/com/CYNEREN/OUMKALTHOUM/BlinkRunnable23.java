package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

/**
 * Each run flips the current-time view, so repeated posting makes it blink.
 */
final class BlinkRunnable23 implements Runnable {
   
   BlinkRunnable23( final Audio121108 _init ) {
      activity = _init;
   }

   @Override
   public final void run() {
      if ( activity.currentTimeView != null ) {
         if ( activity.hideControls ) {
            activity.currentTimeView.setVisibility( View.VISIBLE );
         } else {
            activity.currentTimeView.setVisibility( View.INVISIBLE );
         }
         // After this, true means the view is currently hidden.
         activity.hideControls = ! activity.hideControls;
      }
   }
   
   // Data
   final Audio121108 activity;
}

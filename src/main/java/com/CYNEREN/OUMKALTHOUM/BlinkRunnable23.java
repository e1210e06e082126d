package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

/**
 * Each run flips the current-time view, so repeated posting makes it blink.
 */
final class BlinkRunnable23 implements Runnable {
   
   BlinkRunnable23( final Audio121172 _init ) {
      activity = _init;
   }

   @Override
   public final void run() {
      if ( activity.timeCurrent != null ) {
         if ( activity.metadataEnabled ) {
            activity.timeCurrent.setVisibility( View.VISIBLE );
         } else {
            activity.timeCurrent.setVisibility( View.INVISIBLE );
         }
         // After this, true means the view is currently hidden.
         activity.metadataEnabled = ! activity.metadataEnabled;
      }
   }
   
   // Data
   final Audio121172 activity;
}

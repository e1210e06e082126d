package com.CYNEREN.OUMKALTHOUM;

import android.view.View;

/**
 * Each run toggles the owner's current-time view between shown and hidden and flips blinkVisible,
 * so repeated runs make it blink; a null view leaves both the view and the flag unchanged.
 */
final class BlinkRunnable26 implements Runnable {
   final Audio121163 owner;

   BlinkRunnable26(Audio121163 owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      if(this.owner.timeCurrentView != null) {
         if(this.owner.blinkVisible) {
            // INVISIBLE keeps the layout space, so the
            // row does not shift.
            this.owner.timeCurrentView.setVisibility(View.VISIBLE);
         } else {
            this.owner.timeCurrentView.setVisibility(View.INVISIBLE);
         }

         // Negating the flag means the next run applies the opposite visibility.
         boolean visible;
         if(!this.owner.blinkVisible) {
            visible = true;
         } else {
            visible = false;
         }

         this.owner.blinkVisible = visible;
      }

   }
}

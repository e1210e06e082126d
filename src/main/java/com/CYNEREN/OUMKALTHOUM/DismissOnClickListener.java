/*
 * Clears showingTrackInfo on any dialog button click; the button value is ignored, so every button
 * has the same effect.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
   
   DismissOnClickListener( final Audio121107 _activity ) {
      activity = _activity;
   }
   
   @Override
   public final void onClick( final DialogInterface _dialog, int _value ) {
      activity.showingTrackInfo = false;
   }

   // Data
   final Audio121107 activity;
}

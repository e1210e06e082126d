/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, matching
 * DismissOnClickListener, which clears it on a button click.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
   
   DismissOnCancelListener( final Audio121107 _activity ) {
      activity = _activity;
   }
   
   @Override
   public final void onCancel( final DialogInterface _dialog ) {
      activity.showingTrackInfo = false;
   }

   // Data
   final Audio121107 activity;
}

/*
 * On dialog cancel, if an info load task exists, it cancels that task with interruption, dismisses
 * the request, resets load state and removes dialog 3. Otherwise it does nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener3 implements DialogInterface.OnCancelListener {
   
   CancelTaskOnCancelListener3( final Audio121107 _init ) {
      activity = _init;
   }
   
   @Override
   public final void onCancel( final DialogInterface _dialog ) {
      if ( activity.infoLoadTask != null ) {
         activity.infoLoadTask.cancel( true );
         activity.dismissTrackInfoRequest();
         activity.resetInfoLoad();
         activity.removeDialog( 3 );
      }
   }

   // Data
   final Audio121107 activity;
}

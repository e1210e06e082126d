/*
 * Cancelling the dialog stops the running metadata task with interruption allowed, clears the task
 * and the pending item, and removes dialog 3. With no task, nothing happens.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelTaskListener13 implements DialogInterface.OnCancelListener {
   final Audio121163 owner;

   CancelTaskListener13(Audio121163 owner) {
      this.owner = owner;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.owner.metadataAsyncTask != null) {
         this.owner.metadataAsyncTask.cancel(true);
         this.owner.metadataAsyncTask = null;
         this.owner.gettingTrackItem = null;
         this.owner.removeDialog(3);
      }

   }
}

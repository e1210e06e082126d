/*
 * Cancelling the dialog, for example with back, only clears showingTrackInfo, the same as the
 * button handler.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class DismissCancelListener7 implements DialogInterface.OnCancelListener {
   final Audio121163 owner;

   DismissCancelListener7(Audio121163 owner) {
      this.owner = owner;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.owner.showingTrackInfo = false;
   }
}

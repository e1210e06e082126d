/*
 * Clicking the dialog button only clears showingTrackInfo; the dialog itself is not removed here.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
   final Audio121163 owner;

   CancelClickListener(Audio121163 owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.owner.showingTrackInfo = false;
   }
}

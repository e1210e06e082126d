package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {
   final Audio121163 owner;

   ShowTrackInfoErrorRunnable(Audio121163 owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.removeDialog(3);
      // Dialog 3 is closed first so the toast is not covered.
      Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}

/*
 * Scrolls the given ScrollView to the saved offset trackInfoScrollY, with x fixed at 0; the
 * track-info setters reset that offset to 0.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollToPositionRunnable12 implements Runnable {
   final Audio121163 owner;
   final ScrollView scrollView;

   ScrollToPositionRunnable12(Audio121163 owner, ScrollView scrollView) {
      this.owner = owner;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.owner.trackInfoScrollY);
   }
}

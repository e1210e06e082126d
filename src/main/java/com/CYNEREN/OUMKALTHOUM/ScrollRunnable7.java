/*
 * Scrolls the given ScrollView to activity.trackInfoScrollY with x fixed at 0, reading the offset
 * at run time rather than at construction.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

final class ScrollRunnable7 implements Runnable {
   
   ScrollRunnable7( final Audio121107   _activity,
                    final ScrollView _view ) {
      activity   = _activity;
      scrollView = _view;
   }
   
   @Override
   public final void run() {
      scrollView.scrollTo( 0, activity.trackInfoScrollY );
   }
   
   // Data
   final Audio121107 activity;
   final ScrollView  scrollView;
}

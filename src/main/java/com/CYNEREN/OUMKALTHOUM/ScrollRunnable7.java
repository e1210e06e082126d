package com.CYNEREN.OUMKALTHOUM;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll position. The horizontal offset is always set to 0.
 */
final class ScrollRunnable7 implements Runnable {
   
   ScrollRunnable7( final Audio121107   _init,
                    final ScrollView _view ) {
      activity   = _init;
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

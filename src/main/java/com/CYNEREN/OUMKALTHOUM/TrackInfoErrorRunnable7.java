/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched, leaving all
 * track info fields as they were.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.widget.Toast;

final class TrackInfoErrorRunnable7 implements Runnable {
   
   TrackInfoErrorRunnable7( final Audio121107 _activity ) {
      activity = _activity;
   }
   
   @Override
   public final void run() {
      activity.removeDialog( 3 );
      Toast.makeText(
            activity,
            R.string.unable_to_get_track_info, 
            Toast.LENGTH_LONG )
            .show()
            ;
   }
   
   // Data
   final Audio121107 activity;
}

package com.CYNEREN.OUMKALTHOUM;

/**
 * Shows the track info dialog using metadata already at hand, then passes the item's key to
 * dumpPlaybackIntent.
 */
final class PlayTrackRunnable4 implements Runnable {
   
   PlayTrackRunnable4( final Audio121108 _init, final AudioItem _itemIn,
                       final StreamMetadata _infoIn ) {
      activity = _init;
      item = _itemIn;
      info = _infoIn;
   }

   @Override
   public final void run() {
      activity.removeDialog( 3 );
      activity.displayTrackInfo( item, info );
      activity.requestTrackInfoCursor();
      activity.showingTrackInfo = true;
      activity.showDialog( 2 );
      activity.dumpPlaybackIntent( item.getKey() );
   }
   
   // Data
   final Audio121108 activity;
   final AudioItem item;
   final StreamMetadata info;
}

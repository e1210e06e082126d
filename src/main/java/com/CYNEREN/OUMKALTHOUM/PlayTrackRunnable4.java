package com.CYNEREN.OUMKALTHOUM;

/**
 * Shows the track info dialog using metadata already at hand, then compares the item's URI with
 * lastHtml (the result is not used).
 */
final class PlayTrackRunnable4 implements Runnable {
   
   PlayTrackRunnable4( final Audio121107 _activity, final AudioItem _itemIn,
                       final StreamMetadata _infoIn ) {
      activity = _activity;
      item = _itemIn;
      info = _infoIn;
   }

   @Override
   public final void run() {
      activity.removeDialog( 3 );
      activity.setTrackInfo( item, info );
      activity.trackInfoScrollY = 0;
      activity.showingTrackInfo = true;
      activity.showDialog( 2 );
      activity.isDifferentFromLastHtml( item.getUri() );
   }
   
   // Data
   final Audio121107 activity;
   final AudioItem item;
   final StreamMetadata info;
}

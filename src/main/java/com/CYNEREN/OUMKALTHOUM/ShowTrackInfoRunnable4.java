package com.CYNEREN.OUMKALTHOUM;

/**
 * Opens the track info dialog without a lookup result, using only title and description. All other fields
 * are emptied so values from an earlier item don't show.
 */
final class ShowTrackInfoRunnable4 implements Runnable {
   
   ShowTrackInfoRunnable4( final Audio121107 _activity, final AudioItem _itemIn ) {
      activity = _activity;
      item     = _itemIn;
   }

   @Override
   public final void run() {
      activity.removeDialog( 3 );
      activity.trackInfoItem = null;
      activity.infoLoadTask = null;
      activity.trackInfoTitle = item.getTitle();
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.getDescription();
      activity.trackInfoScrollY = 0;
      activity.showingTrackInfo = true;
      activity.showDialog( 2 );
   }
   
   // Data
   final Audio121107 activity;
   final AudioItem item;
}

/*
 * Fills the activity's track info fields from a lookup result for one item, then removes dialog 3
 * and opens dialog 2. Title and description always come from the item. Artist, album and year come
 * from the result, or become empty strings when the result is null. It also clears trackInfoItem,
 * resets the scroll to the top and sets showingTrackInfo.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoCallback6 implements TrackInfoListener3 {
   
   TrackInfoCallback6( final Audio121107 _activity,
                       final AudioItem _itemIn ) {
      activity = _activity;
      item = _itemIn;
   }
   
   @Override
   public final void onTrackInfo( final TrackInfo _info ) {
      activity.removeDialog( 3 );
      
      activity.trackInfoItem = null;
      activity.trackInfoTitle      = item.getTitle();
      if ( _info != null ) {
         activity.trackInfoArtist    = _info.getArtist();
         activity.trackInfoAlbum     = _info.getAlbum();
         activity.trackInfoYear      = _info.getYear();
      } else {
         activity.trackInfoArtist    = "";
         activity.trackInfoAlbum     = "";
         activity.trackInfoYear      = "";
      }
      activity.trackInfoShoutcast = "";
      activity.trackInfoDescription = item.getDescription();
      
      activity.trackInfoScrollY = 0;
      
      activity.showingTrackInfo = true;
      // With infoLoadTask cleared, a later dialog cancel finds no task and does nothing.
      activity.infoLoadTask = null;
      activity.showDialog( 2 );
   }
   
   // Data
   final Audio121107 activity;
   final AudioItem item;
}

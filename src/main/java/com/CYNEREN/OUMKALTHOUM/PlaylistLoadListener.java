/*
 * Handles playback callbacks for one AudioItem. Metadata goes to the activity together with that
 * item, error codes -3 and -1 store the reported id in lastHtml, and every other code is ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlaylistLoadListener implements PlaybackListener3 {
   
   PlaylistLoadListener( final Audio121107 _activity, final AudioItem _initItem ) {
      activity = _activity;
      item = _initItem;
   }

   @Override
   public final void onMetadata( final StreamMetadata _metadata ) {
      activity.showTrackMetadata( item, _metadata );
   }
   
   @Override
   public final void onError( final String _id, final int _error ) {
      switch ( _error ) {
      case -3:
      case -1:
         activity.lastHtml = _id;
         break;
      default:
         break;
      }
   }
   
   // Data
   final Audio121107 activity;
   final AudioItem item;
}

/*
 * Receives fetched track info for one item, fills the owner's track-info fields, and replaces
 * dialog 3 with dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoLoadListener2 implements TrackInfoListener3 {
   final Audio121163 owner;
   final AudioItem item;

   TrackInfoLoadListener2(Audio121163 owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      this.owner.removeDialog(3);
      this.owner.gettingTrackItem = null;
      this.owner.trackInfoTitle = this.item.getTitle();
      // A null result leaves artist, album and year as empty strings; title and description always
      // come from the item.
      if(trackInfo != null) {
         this.owner.trackInfoArtist = trackInfo.getArtist();
         this.owner.trackInfoAlbum = trackInfo.getAlbum();
         this.owner.trackInfoYear = trackInfo.getYear();
      } else {
         this.owner.trackInfoArtist = "";
         this.owner.trackInfoAlbum = "";
         this.owner.trackInfoYear = "";
      }

      this.owner.trackInfoShoutcast = "";
      this.owner.trackInfoDescription = this.item.getDescription();
      this.owner.trackInfoScrollY = 0;
      this.owner.showingTrackInfo = true;
      // The task reference is cleared before the dialog opens, so a later dialog cancel finds no
      // task to stop.
      this.owner.metadataAsyncTask = null;
      this.owner.showDialog(2);
   }
}

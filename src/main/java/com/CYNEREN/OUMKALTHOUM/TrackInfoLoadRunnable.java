/*
 * Shows the track-info dialog for one item using only what the item carries: its title and
 * description, with artist, album, year and shoutcast left empty. It also clears the pending fetch
 * state and closes dialog 3 first.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoLoadRunnable implements Runnable {
   final Audio121163 owner;
   final AudioItem item;

   TrackInfoLoadRunnable(Audio121163 owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void run() {
      this.owner.removeDialog(3);
      this.owner.gettingTrackItem = null;
      this.owner.metadataAsyncTask = null;
      this.owner.trackInfoTitle = this.item.getTitle();
      this.owner.trackInfoArtist = "";
      this.owner.trackInfoAlbum = "";
      this.owner.trackInfoYear = "";
      this.owner.trackInfoShoutcast = "";
      this.owner.trackInfoDescription = this.item.getDescription();
      this.owner.trackInfoScrollY = 0;
      this.owner.showingTrackInfo = true;
      this.owner.showDialog(2);
   }
}

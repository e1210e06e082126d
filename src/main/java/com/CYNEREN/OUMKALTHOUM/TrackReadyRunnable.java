/*
 * Closes dialog 3 and opens dialog 2 with track info built from an item and its stream metadata,
 * then calls isNewTrack on the item's URI and ignores the result.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackReadyRunnable implements Runnable {
   final Audio121163 owner;
   final AudioItem item;
   final StreamMetadata callback;

   TrackReadyRunnable(Audio121163 owner, AudioItem item, StreamMetadata callback) {
      this.owner = owner;
      this.item = item;
      this.callback = callback;
   }

   @Override
   public final void run() {
      this.owner.removeDialog(3);
      this.owner.setTrackInfo(this.item, this.callback);
      this.owner.trackInfoScrollY = 0;
      this.owner.showingTrackInfo = true;
      this.owner.showDialog(2);
      this.owner.isNewTrack(this.item.getUri());
   }
}

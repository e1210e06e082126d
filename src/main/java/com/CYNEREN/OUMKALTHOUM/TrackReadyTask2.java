/*
 * Closes dialog 3 and opens dialog 2 with track info built from an item and its stream metadata,
 * then calls isNewHtml on the item's URI and ignores the result.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackReadyTask2 implements Runnable {
   final Audio121164 owner;
   final AudioItem item;
   final StreamMetadata callback;

   TrackReadyTask2(Audio121164 owner, AudioItem item, StreamMetadata callback) {
      this.owner = owner;
      this.item = item;
      this.callback = callback;
   }

   @Override
   public final void run() {
      this.owner.removeDialog(3);
      this.owner.applyTrackInfo(this.item, this.callback);
      this.owner.trackInfoScrollY = 0;
      this.owner.showingTrackInfo = true;
      this.owner.showDialog(2);
      this.owner.isNewHtml(this.item.getUri());
   }
}

/*
 * Forwards playback callbacks for one AudioItem to the owning activity: error codes -3 and -1
 * store the failing source in lastBadHtml, and metadata is shown against the captured item.
 */
package com.CYNEREN.OUMKALTHOUM;

final class AudioLoadListener implements PlaybackListener3 {
   final Audio121163 owner;
   final AudioItem item;

   AudioLoadListener(Audio121163 owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void onError(String source, int code) {
      switch(code) {
      case -3:
      case -1:
         this.owner.lastBadHtml = source;
      default:
      }
   }

   @Override
   public final void onMetadata(StreamMetadata metadata) {
      this.owner.showMetadata(this.item, metadata);
   }
}

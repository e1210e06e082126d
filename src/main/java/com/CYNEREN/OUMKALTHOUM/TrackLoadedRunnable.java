/*
 * Shows track info for an item with no looked-up details. It removes dialog 3, clears the pending
 * item and load task, takes the title and description from the item, blanks the other fields,
 * resets the scroll offset, marks the info as showing and opens dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadedRunnable implements Runnable {
        
        final Audio121173 activity;
        final AudioItem item;
        
        TrackLoadedRunnable(Audio121173 activity, AudioItem item) {
                this.activity = activity;
                this.item = item;
        }

        public final void run() {
                this.activity.removeDialog(3);
                this.activity.pendingItem = null;
                this.activity.loadTask = null;
                this.activity.trackInfoTitle = this.item.getTitle();
                this.activity.trackInfoArtist = "";
                this.activity.trackInfoAlbum = "";
                this.activity.trackInfoYear = "";
                this.activity.trackInfoShoutcast = "";
                this.activity.trackInfoDescription = this.item.getDescription();
                // Reset so the new info isn't shown at the previous item's scroll offset.
                this.activity.trackInfoScrollY = 0;
                this.activity.showingTrackInfo = true;
                this.activity.showDialog(2);
        }
        
}

/*
 * Runs with an item and its stream metadata: it closes dialog 3, passes both to Audio121174's
 * static setStreamTrackInfo, calls resetScrollY, marks track info as showing, opens dialog 2 and
 * finally calls isNewHtml on the item's URI.
 */
package com.CYNEREN.OUMKALTHOUM;

final class PlayTrackStartRunnable implements Runnable {
        
        final Audio121174 activity;
        final AudioItem item;
        final StreamMetadata trackLookup;
        
        PlayTrackStartRunnable(Audio121174 activity, AudioItem item, StreamMetadata trackLookup) {
                this.activity = activity;
                this.item = item;
                this.trackLookup = trackLookup;
        }

        public final void run() {
                this.activity.removeDialog(3);
                Audio121174.setStreamTrackInfo(this.activity, this.item, this.trackLookup);
                Audio121174.resetScrollY(this.activity);
                this.activity.showingTrackInfo = true;
                this.activity.showDialog(2);
                // isNewHtml runs after dialog 2 is requested, and its return value is ignored.
                Audio121174.isNewHtml(this.activity, this.item.getUri());
        }
        
}

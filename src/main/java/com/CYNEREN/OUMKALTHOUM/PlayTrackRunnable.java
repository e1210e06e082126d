package com.CYNEREN.OUMKALTHOUM;

final class PlayTrackRunnable implements Runnable {
        
        final Audio121173 activity;
        final AudioItem item;
        final StreamMetadata trackLookup;
        
        PlayTrackRunnable(Audio121173 activity, AudioItem item, StreamMetadata trackLookup) {
                this.activity = activity;
                this.item = item;
                this.trackLookup = trackLookup;
        }

        /**
         * Dialog 3 is removed before the info is posted. The flag goes true just before
         * showDialog(2), so it is already set when the dialog opens.
         */
        public final void run() {
                this.activity.removeDialog(3);
                this.activity.postTrackInfo(this.item, this.trackLookup);
                this.activity.trackInfoScrollY = 0;
                this.activity.showingTrackInfo = true;
                this.activity.showDialog(2);
                this.activity.isNewHtml(this.item.getLocation());
        }
        
}

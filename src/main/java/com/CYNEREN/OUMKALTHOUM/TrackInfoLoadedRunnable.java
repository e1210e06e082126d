package com.CYNEREN.OUMKALTHOUM;

/**
 * Runs on the activity once a track's info is ready. Only title and description come from the item;
 * artist, album, year and shoutcast are reset to empty.
 */
final class TrackInfoLoadedRunnable implements Runnable {
        
        final Audio121172 activity;
        final AudioItem item;
        
        TrackInfoLoadedRunnable(Audio121172 activity, AudioItem item) {
                this.activity = activity;
                this.item = item;
        }

        public final void run() {
                this.activity.removeDialog(3);
                this.activity.pendingTrackInfoItem = null;
                this.activity.trackInfoTask = null;
                this.activity.trackInfoTitle = this.item.getTitle();
                this.activity.trackInfoArtist = "";
                this.activity.trackInfoAlbum = "";
                this.activity.trackInfoYear = "";
                this.activity.trackInfoShoutcast = "";
                this.activity.trackInfoDescription = this.item.getDescription();
                this.activity.trackInfoScrollY = 0;
                // The flag goes true just before showDialog(2). The SetNotLoading listeners are
                // what set it back to false.
                this.activity.showingTrackInfo = true;
                this.activity.showDialog(2);
        }
        
}

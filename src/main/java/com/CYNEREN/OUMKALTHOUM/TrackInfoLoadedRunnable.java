package com.CYNEREN.OUMKALTHOUM;

/**
 * Runs on the activity once a track's info is ready. Only title and length come from the item;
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
                this.activity.showRefreshing();
                this.activity.updatePlaybackUi();
                this.activity.trackInfoTitle = this.item.getTitle();
                this.activity.trackInfoArtist = "";
                this.activity.trackInfoAlbum = "";
                this.activity.trackInfoYear = "";
                this.activity.trackInfoShoutcast = "";
                this.activity.trackInfoLength = this.item.getLength();
                this.activity.savePlaylist();
                // The flag goes true just before showDialog(2). The SetNotLoading listeners are
                // what set it back to false.
                this.activity.showingTrackInfo = true;
                this.activity.showDialog(2);
        }
        
}

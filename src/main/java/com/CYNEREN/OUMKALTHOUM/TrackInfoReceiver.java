/*
 * Takes the looked-up track info for one item and fills the activity's track info fields. Title
 * and description come from the item, artist, album and year come from the result, and shoutcast
 * is always empty. It then clears the pending item and load task, resets the scroll offset, marks
 * the info as showing, removes dialog 3 and opens dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoReceiver implements TrackInfoListener3 {
        
        final Audio121173 activity;
        final AudioItem item;
        
        TrackInfoReceiver(Audio121173 activity, AudioItem item) {
                this.activity = activity;
                this.item = item;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackInfo) {
                this.activity.removeDialog(3);
                this.activity.pendingItem = null;
                this.activity.trackInfoTitle = this.item.getTitle();
                // A null result gives empty strings for artist, album and year, so the dialog
                // never gets nulls from this path.
                if (trackInfo != null) {
                        this.activity.trackInfoArtist = trackInfo.getArtist();
                        this.activity.trackInfoAlbum = trackInfo.getAlbum();
                        this.activity.trackInfoYear = trackInfo.getYear();
                } else {
                        this.activity.trackInfoArtist = "";
                        this.activity.trackInfoAlbum = "";
                        this.activity.trackInfoYear = "";
                }
                this.activity.trackInfoShoutcast = "";
                this.activity.trackInfoDescription = this.item.getDescription();
                // The scroll offset goes back to 0 so the new info opens at the top.
                this.activity.trackInfoScrollY = 0;
                this.activity.showingTrackInfo = true;
                this.activity.loadTask = null;
                this.activity.showDialog(2);
        }
        
}

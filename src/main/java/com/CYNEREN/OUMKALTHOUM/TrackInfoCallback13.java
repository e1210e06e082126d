/*
 * Receives the lookup result for one item, removes dialog 3, copies the result into the activity's
 * trackInfo fields and opens dialog 2. trackInfoTask and gettingTrackInfoItem are cleared on the
 * way, so a new lookup can start.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoCallback13 implements TrackInfoListener3 {
    final Audio121144 activity;
    final AudioItem item;

    TrackInfoCallback13(Audio121144 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null trackInfo sets artist, album and year to empty strings, while title and
        // description still come from the item.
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
        // The scroll offset and showingTrackInfo are both set before showDialog(2).
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.gettingTrackInfoItem = null;
        this.activity.showDialog(2);
    }
}

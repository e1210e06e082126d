/*
 * When the lookup for one item completes, removes dialog 3, fills the owner's track info fields
 * and shows dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoCallback16 implements TrackInfoListener3 {
    final Audio121160 owner;
    final AudioItem item;

    TrackInfoCallback16(Audio121160 audio, AudioItem audioItem) {
        this.owner = audio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        this.owner.gettingTrackInfoItem = null;
        this.owner.trackInfoTitle = this.item.getTitle();
        // A null result sets artist, album and year to empty strings. Title and description always
        // come from the item itself.
        if (trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.getArtist();
            this.owner.trackInfoAlbum = trackInfo.getAlbum();
            this.owner.trackInfoYear = trackInfo.getYear();
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.getDescription();
        // The scroll position goes back to the top for each result, and trackInfoTask is cleared
        // before showDialog(2).
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.trackInfoTask = null;
        this.owner.showDialog(2);
    }
}

/*
 * Takes the fetched track info for one item and fills the Audio121161 track-info fields. It then
 * closes dialog 3 and opens dialog 2 to show them.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoListener4 implements TrackInfoListener3 {
    final AudioItem item;
    final Audio121161 player;

    TrackInfoListener4(Audio121161 audio121161, AudioItem audioItem) {
        this.player = audio121161;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.player.removeDialog(3);
        this.player.pendingTrackItem = null;
        this.player.trackInfoTitle = this.item.getTitle();
        // A null info leaves artist, album and year as empty strings, so the dialog still opens
        // with the title and description.
        if (info != null) {
            this.player.trackInfoArtist = info.getArtist();
            this.player.trackInfoAlbum = info.getAlbum();
            this.player.trackInfoYear = info.getYear();
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getDescription();
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        // metadataTask is cleared just before dialog 2 opens, so a cancel of the loading dialog
        // after this point does nothing.
        this.player.metadataTask = null;
        this.player.showDialog(2);
    }
}

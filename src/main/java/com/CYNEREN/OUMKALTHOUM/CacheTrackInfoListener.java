/*
 * Takes the fetched track info for one item and fills the player's track-info fields. It then
 * closes dialog 3 and opens dialog 2 to show them.
 */
package com.CYNEREN.OUMKALTHOUM;

final class CacheTrackInfoListener implements TrackInfoListener3 {
    final AudioItem item;
    final Audio121162 player;

    CacheTrackInfoListener(Audio121162 audio121162, AudioItem audioItem) {
        this.player = audio121162;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.player.removeDialog(3);
        this.player.pendingItem = null;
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
        // The scroll offset is reset so the dialog opens at the top. infoTask is cleared before
        // showDialog, so a cancel of the loading dialog after this point does nothing.
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.infoTask = null;
        this.player.showDialog(2);
    }
}

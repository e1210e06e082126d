/*
 * Handles the arrival of track info for one item. It fills the player's track-info fields from the
 * item and the info, then replaces dialog 3 with dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class AltInfoLoadListener
implements TrackInfoListener3 {

    final AudioItem item;
    final Audio121181 player;

    AltInfoLoadListener(Audio121181 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        player.removeDialog(3);
        player.pendingTrackItem = null;
        player.trackInfoTitle = item.getTitle();
        // A null info sets artist, album and year to empty strings, so values from an earlier
        // track are overwritten.
        if (info != null) {
            player.trackInfoArtist = info.getArtist();
            player.trackInfoAlbum = info.getAlbum();
            player.trackInfoYear = info.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        // The scroll position goes back to the top for every new item.
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.trackInfoTask = null;
        player.showDialog(2);
    }
}

/*
 * Handles fetched info for one item. It closes dialog 3, clears the pending item and the current
 * task, takes title and description from the item and artist, album and year from the info, then
 * opens dialog 2.
 */
package com.CYNEREN.OUMKALTHOUM;

final class InfoLoadListener
implements TrackInfoListener3 {

    final AudioItem item;
    final Audio121180 player;

    InfoLoadListener(Audio121180 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        player.removeDialog(3);
        Audio121180.clearPendingItem(player);
        player.trackInfoTitle = item.getTitle();
        // A null info gives empty strings, so values from an earlier track are overwritten.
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
        Audio121180.resetTrackInfoScrollY(player);
        player.showingTrackInfo = true;
        Audio121180.clearCurrentTask(player);
        player.showDialog(2);
    }
}

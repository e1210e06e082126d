/*
 * Receives tag info for one item on the Audio121194 activity and fills its track fields. It swaps
 * dialog 3 for dialog 2, clearing the current task first and the current item just before showing.
 */
package com.CYNEREN.OUMKALTHOUM;

/**
 * Track info listener for Audio121194.
 */
final class TrackInfoCallback5 implements TrackInfoListener3 {
    final Audio121194 player;
    final AudioItem item;

    TrackInfoCallback5(Audio121194 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        player.removeDialog(3);
        Audio121194.clearCurrentTask(player);

        player.trackInfoTitle = item.getTitle();
        // A null info yields empty artist, album and year instead of stale values from an earlier
        // track.
        if (info != null) {
            player.trackInfoArtist = info.getArtist();
            player.trackInfoAlbum = info.getAlbum();
            player.trackInfoYear = info.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        // Shoutcast is always blank here, and the description always comes from the item rather
        // than the info.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();

        Audio121194.resetTrackInfoScroll(player);
        // showingTrackInfo is set before showDialog, so the dismiss listeners that clear it find
        // it set when the dialog opens.
        player.showingTrackInfo = true;
        Audio121194.clearCurrentItem(player);
        player.showDialog(2);
    }
}

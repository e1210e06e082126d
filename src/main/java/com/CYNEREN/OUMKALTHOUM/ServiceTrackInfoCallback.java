/*
 * Receives tag info for one item, fills the activity's track fields and shows dialog 2 in place of
 * dialog 3. It clears the loader task first and the pending item just before showing.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ServiceTrackInfoCallback implements TrackInfoListener3 {
    final Audio121195 player;
    final AudioItem item;

    ServiceTrackInfoCallback(Audio121195 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        player.removeDialog(3);
        Audio121195.clearTrackInfoLoaderTask(player);
        player.trackInfoTitle = item.getTitle();
        // A null info yields empty artist, album and year rather than keeping earlier values.
        if (info != null) {
            player.trackInfoArtist = info.getArtist();
            player.trackInfoAlbum = info.getAlbum();
            player.trackInfoYear = info.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        // Shoutcast is always blank on this path, and the description always comes from the item
        // rather than the info.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        Audio121195.resetTrackInfoScrollY(player);
        // showingTrackInfo is set before showDialog, so dismiss listeners that clear it act on the
        // state this dialog opens with.
        player.showingTrackInfo = true;
        Audio121195.clearPendingTrackItem(player);
        player.showDialog(2);
    }
}

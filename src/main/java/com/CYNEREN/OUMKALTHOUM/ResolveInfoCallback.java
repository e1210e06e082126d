/*
 * Fills the player's track-info fields for one item from a TrackInfo result. It then shows dialog
 * 2 after removing dialog 3, clearing metadataTask and gettingTrackInfo along the way.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ResolveInfoCallback implements TrackInfoListener3 {

    ResolveInfoCallback(Audio121197 player, AudioItem audioItem) { this.player = player; item = audioItem; }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);

        // Clear previous data
        player.metadataTask = null;

        player.trackInfoTitle = item.getTitle();

        // A null result blanks artist, album and year instead of leaving the previous track's
        // values.
        if (trackInfo != null) {
            player.trackInfoArtist = trackInfo.getArtist();
            player.trackInfoAlbum = trackInfo.getAlbum();
            player.trackInfoYear = trackInfo.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }

        // trackInfoShoutcast is blanked whatever the result holds.
        player.trackInfoShoutcast = "";

        player.trackInfoDescription = item.getDescription();

        // Show track info dialog
        player.trackInfoScrollY = 0;
        // trackInfoScrollY was reset to 0 just above; it is the position ScrollRunnable2 scrolls
        // to.
        player.showingTrackInfo = true;

        player.gettingTrackInfo = null;
        player.showDialog(2);
    }

    final AudioItem item;
    final Audio121197 player;
}

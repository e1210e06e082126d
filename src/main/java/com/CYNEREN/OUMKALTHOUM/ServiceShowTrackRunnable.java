/*
 * Shows dialog 2 with only the item's title and description. It first removes dialog 3 and clears
 * the loader task and the pending item.
 */
package com.CYNEREN.OUMKALTHOUM;

final class ServiceShowTrackRunnable implements Runnable {
    final Audio121195 player;
    final AudioItem item;

    ServiceShowTrackRunnable(Audio121195 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audio121195.clearTrackInfoLoaderTask(player);
        Audio121195.clearPendingTrackItem(player);
        player.trackInfoTitle = item.getTitle();
        // The other fields are blanked so values from a previously shown track cannot leak into
        // the dialog.
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        Audio121195.resetTrackInfoScrollY(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}

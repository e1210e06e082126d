/*
 * Shows the info dialog for an item without any fetched info. It closes dialog 3, clears the
 * pending item and task, fills only the title and description, and leaves the other fields empty.
 */
package com.CYNEREN.OUMKALTHOUM;

final class LoadTrackRunnable
implements Runnable {

    final AudioItem item;
    final Audio121180 player;

    LoadTrackRunnable(Audio121180 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audio121180.clearPendingItem(player);
        Audio121180.clearCurrentTask(player);
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        Audio121180.resetTrackInfoScrollY(player);
        // Set before showDialog(2), so the flag is already true when the dialog opens.
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}

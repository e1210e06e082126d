/*
 * Replaces dialog 3 with dialog 2 on the Audio121194 activity after clearing the current task and
 * item.
 */
package com.CYNEREN.OUMKALTHOUM;

/**
 * Shows the track info dialog of Audio121194 without extra metadata.
 */
final class ShowTrackRunnable3 implements Runnable {
    final Audio121194 player;
    final AudioItem item;

    ShowTrackRunnable3(Audio121194 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audio121194.clearCurrentTask(player);
        Audio121194.clearCurrentItem(player);
        player.trackInfoTitle = item.getTitle();
        // Every field except title and description is blanked, so nothing from a previously shown
        // track remains.
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        // The scroll offset is reset and showingTrackInfo set before showDialog, so the new dialog
        // opens with fresh state.
        Audio121194.resetTrackInfoScroll(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}

package com.CYNEREN.OUMKALTHOUM;

/**
 * Runnable that shows the track info dialog without stream metadata.
 */
final class ShowInfoRunnable implements Runnable {

    ShowInfoRunnable(Audio121197 player, AudioItem audioItem) { this.player = player; item = audioItem; }

    @Override
    public void run() {
        player.removeDialog(3);  // Ensure progress dialog dismissed

        // Clearing and resetting run before the fields are assigned, so the values below are what
        // the dialog gets.
        player.metadataTask = null;
        player.gettingTrackInfo = null;

        // Populate with current data
        player.trackInfoTitle = item.getTitle();
        // Only title and file name come from the item; every other field is an empty string.
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();

        // Show dialog
        player.trackInfoScrollY = 0;
        // DialogOkListener2 and DialogCancelListener2 set this back to false.
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

    final AudioItem item;
    final Audio121197 player;
}

package com.CYNEREN.OUMKALTHOUM;

/** Runnable that shows the track info dialog with only the item's title and URL. */
final class PlaylistPlayRunnable implements Runnable {
    final Audio121174 ref19;

    final AudioItem item;

    PlaylistPlayRunnable(Audio121174 owner, AudioItem audioItem) {
        ref19 = owner;
        item = audioItem;
    }

    @Override
    public final void run() {
        // Only title and URL are known. The other fields are cleared so nothing from an earlier
        // item stays in dialog 2.
        ref19.removeDialog(3);
        Audio121174.clearLoadTask(ref19);
        // Reset runs before the fields are filled, whereas the info callback resets after filling
        // them.
        Audio121174.clearPendingItem(ref19);
        ref19.trackInfoTitle = item.getTitle();
        ref19.trackInfoArtist = "";
        ref19.trackInfoAlbum = "";
        ref19.trackInfoYear = "";
        ref19.trackInfoShoutcast = "";
        ref19.trackInfoDescription = item.getDescription();
        Audio121174.resetScrollY(ref19);
        ref19.showingTrackInfo = true;
        ref19.showDialog(2);
    }
}

package com.CYNEREN.OUMKALTHOUM;

/** Runnable that shows the track info dialog with only the item's title and URL. */
final class ItemPlayRunnable implements Runnable {
    final Audio121158 ref19;

    final AudioItem item;

    ItemPlayRunnable(Audio121158 owner, AudioItem audioItem) {
        ref19 = owner;
        item = audioItem;
    }

    @Override
    public final void run() {
        // Only title and URL are known. The other fields are cleared so nothing from an earlier
        // item stays in dialog 2.
        ref19.removeDialog(3);
        ref19.pendingItem = null;
        // Reset runs before the fields are filled, whereas the info callback resets after filling
        // them.
        ref19.currentTask = null;
        ref19.trackTitle = item.getTitle();
        ref19.trackArtist = "";
        ref19.trackAlbum = "";
        ref19.trackYear = "";
        ref19.trackShoutcast = "";
        ref19.trackDescription = item.getDescription();
        ref19.trackInfoScrollY = 0;
        ref19.showingTrackInfo = true;
        ref19.showDialog(2);
    }
}

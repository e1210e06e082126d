package com.CYNEREN.OUMKALTHOUM;

/** Runnable that shows the track info dialog with only the item's title and description. */
final class ItemPlayRunnable implements Runnable {
    final Audio121158 activity;

    final AudioItem item;

    ItemPlayRunnable(Audio121158 owner, AudioItem audioItem) {
        activity = owner;
        item = audioItem;
    }

    @Override
    public final void run() {
        // Only title and description are known. The other fields are cleared so nothing from an
        // earlier item stays in dialog 2.
        activity.removeDialog(3);
        activity.pendingItem = null;
        // Reset runs before the fields are filled, whereas the info callback resets after filling
        // them.
        activity.currentTask = null;
        activity.trackTitle = item.getTitle();
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackShoutcast = "";
        activity.trackDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}

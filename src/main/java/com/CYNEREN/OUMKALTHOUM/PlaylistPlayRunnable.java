package com.CYNEREN.OUMKALTHOUM;

/** Runnable that shows the track info dialog with only the item's title and description. */
final class PlaylistPlayRunnable implements Runnable {
    final Audio121174 activity;

    final AudioItem item;

    PlaylistPlayRunnable(Audio121174 owner, AudioItem audioItem) {
        activity = owner;
        item = audioItem;
    }

    @Override
    public final void run() {
        // Only title and description are known. The other fields are cleared so nothing from an
        // earlier item stays in dialog 2.
        activity.removeDialog(3);
        Audio121174.clearLoadTask(activity);
        // Reset runs before the fields are filled, whereas the info callback resets after filling
        // them.
        Audio121174.clearPendingItem(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio121174.resetScrollY(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}

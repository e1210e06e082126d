package com.CYNEREN.OUMKALTHOUM;

/**
 * Opens dialog 2 with only the item's title and description, leaving every other track info field blank.
 */
final class ItemErrorRunnable implements Runnable {
    final Audio121127 activity;
    final AudioItem item;

    ItemErrorRunnable(Audio121127 audio121127, AudioItem audioItem) {
        this.activity = audio121127;
        this.item = audioItem;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        // Here trackInfoItem is cleared before the fields are filled, unlike in TrackInfoCallback.
        this.activity.trackInfoItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}

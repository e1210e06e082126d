package com.CYNEREN.OUMKALTHOUM;

/**
 * Opens dialog 2 with only the item's title and URL, leaving every other track info field blank.
 */
final class TrackInfoRunnable implements Runnable {
    final Audio121125 activity;
    final AudioItem item;

    TrackInfoRunnable(Audio121125 audio121125, AudioItem audioItem) {
        this.activity = audio121125;
        this.item = audioItem;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        Audio121125.access$5000(this.activity);
        // Here access$5300 runs before the fields are filled, unlike in TrackInfoCallback.
        Audio121125.access$5300(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoUrl = this.item.getUrl();
        Audio121125.access$4600(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}

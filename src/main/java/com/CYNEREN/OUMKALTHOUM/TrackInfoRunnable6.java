/*
 * Opens dialog 2 for an item without fetched details. It removes dialog 3, drops the task and
 * pending item, fills title and description from the item, blanks the other text fields, zeroes
 * the scroll offset and sets showingTrackInfo.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoRunnable6 implements Runnable {
    final Audio121144 activity;
    final AudioItem item;

    TrackInfoRunnable6(Audio121144 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        this.activity.gettingTrackInfoItem = null;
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

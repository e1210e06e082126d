/*
 * Shows dialog 2 for an item without looked-up details. It removes dialog 3, clears the pending
 * task and item, sets every detail field except title and description to an empty string, and
 * resets the scroll position to the top.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackInfoEmptyRunnable implements Runnable {
    final Audio121160 owner;
    final AudioItem item;

    TrackInfoEmptyRunnable(Audio121160 audio, AudioItem audioItem) {
        this.owner = audio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.gettingTrackInfoItem = null;
        this.owner.trackInfoTask = null;
        this.owner.trackInfoTitle = this.item.getTitle();
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.getDescription();
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}

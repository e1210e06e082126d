/*
 * Shows the item's own details without looked-up info. It closes dialog 3, clears trackInfoTask
 * and trackInfoItem, and takes the title and description from the item. The other fields are
 * emptied, the scroll is reset to the top and dialog 2 is opened.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadRunnable2 implements Runnable {
    final Audio121178 audio;
    final AudioItem item;

    TrackLoadRunnable2(Audio121178 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.trackInfoTask = null;
        this.audio.trackInfoItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        // The flag is set before showDialog(2), so it already holds while the dialog is built.
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}

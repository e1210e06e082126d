/*
 * Shows the item's own details when no track info is available. It closes dialog 3, drops the
 * pending item and task, and fills the title and description from the item. The other fields are
 * emptied, the scroll is reset to the top and dialog 2 is opened.
 */
package com.CYNEREN.OUMKALTHOUM;

final class TrackLoadFallbackRunnable implements Runnable {
    final Audio121179 audio;
    final AudioItem item;

    TrackLoadFallbackRunnable(Audio121179 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.pendingTrackItem = null;
        this.audio.metadataTask = null;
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
